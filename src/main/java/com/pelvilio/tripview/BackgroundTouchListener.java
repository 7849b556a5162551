/*
 * Gives the callout balloon a pressed look while it is touched and, on release, passes the owner's
 * selected vehicle trip to the owner's listener; a cancelled gesture only clears the highlight.
 */
package com.pelvilio.tripview;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

class BackgroundTouchListener implements View.OnTouchListener {

		final TripPanel owner;
		
		BackgroundTouchListener(TripPanel owner) {
			super();
			this.owner = owner;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			//Get background drawable
			Drawable balloonDrawable = owner.balloonView.getBackground();

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// setState reports whether the drawable's look changed, so it is redrawn only
				// then. Returning true here is what makes the view deliver the later UP or CANCEL
				// for this gesture.
				if (balloonDrawable.setState(new int[] { android.R.attr.state_pressed })) {
					//State changed
					balloonDrawable.invalidateSelf();
				}
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (balloonDrawable.setState(new int[0])) {
					//State changed
					balloonDrawable.invalidateSelf();
				}
				if (owner.listener != null) {
					//Notify client of selection
					owner.listener.onVehicleSelected(owner.selectedVehicle.getTrip());
				}
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				// A cancelled touch clears the pressed state without a selection.
				if (balloonDrawable.setState(new int[0])) {
					balloonDrawable.invalidateSelf();
				}
			}
			return false;
		}
	}
