/*
 * Ties an optional Controller to the activity lifecycle. onResume starts it, onPause stops it and
 * onDestroy destroys it, so a subclass only has to call setController. The class also installs a
 * custom title view in the action bar on first use, asks for both location permissions under
 * request code 1 and passes a grant to onPermissionGranted. When the home/up item is selected, the
 * activity finishes.
 */
package com.pelvilio.tripview;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.Controller;

public class BaseActivity extends Activity {

	private FirebaseAnalytics firebaseAnalytics;
	private TitleView titleView;
	/**
	 * May be null. Every lifecycle hook checks for null before using it.
	 */
	private Controller controller;

	protected void setController(Controller controller) {
		this.controller = controller;
	}

	/**
	 * Subclasses can override this to receive a callback when a location permission request is granted.
	 */
	public void onPermissionGranted() {
	}

	/**
	 * Request access to location permissions
	 * @return Returns true if permission is already granted.
	 */
	public boolean requestLocationPermission() {
		// Returns true only when fine and coarse access are both already held. If either one is
		// missing, both are requested again.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		// The answer arrives later through onRequestPermissionsResult, which matches on this
		// request code 1. A caller that gets false should wait for onPermissionGranted.
		ActivityCompat.requestPermissions(this, new String[] {
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION
		}, 1);
		return false;
	}

	protected Controller getController() {
		return controller;
	}

	protected TitleView getTitleView() {
		// The view is inflated and attached only once. Later calls return the same view and leave
		// the action bar alone.
		if (titleView == null) {
			titleView = (TitleView) getLayoutInflater().inflate(R.layout.title, null);
			getActionBar().setCustomView(titleView);

			// setDisplayOptions replaces the whole option set, so only home, up and the custom
			// view are shown, and the plain title is hidden.
			getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME |
					ActionBar.DISPLAY_HOME_AS_UP |
					ActionBar.DISPLAY_SHOW_CUSTOM);
		}
		return titleView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs inside onCreate, so an override cannot rely on fields that a subclass sets
		// later in its own onCreate.
		if (shouldShowHomeUp())
			getActionBar().setDisplayHomeAsUpEnabled(true);

		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (controller != null) {
			controller.destroy();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is consumed here. Any other item returns false, so an overriding
		// subclass can handle it.
		switch (item.getItemId()) {
			default:
				return false;

			case android.R.id.home:
				finish();
				return true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (controller != null) {
			controller.stop();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 1) {
			// Only the first result is checked, and for requestLocationPermission that is fine
			// location. A grant of coarse location alone does not trigger the callback.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				onPermissionGranted();
			}
		}		
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (controller != null) {
			controller.start();
		}
	}

	protected void addDoneButton(Menu menu) {
		// The menu must contain an item with id done.
		MenuItem doneItem = menu.findItem(R.id.done);
		Button doneButton = (Button) getLayoutInflater().inflate(R.layout.done, null);
		// Lite builds keep the label from the layout, and all other builds show SAVE.
		if (!AppInfo.isLite()) {
			doneButton.setText("SAVE");
		}
		
		// The button replaces the item's own view and so takes its taps. It forwards them to
		// onOptionsItemSelected with the same item, so subclasses handle done in one place.
		doneItem.setActionView(doneButton);
		doneButton.setOnClickListener(view -> {
            onOptionsItemSelected(doneItem);
        });
	}

	/**
	 * Subclasses can override this to hide the up arrow.
	 */
	public boolean shouldShowHomeUp() {
		return true;
	}

}
