package com.pelvilio.tripview;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

// Handles gestures on the split pane: taps, double taps, flings and scrolls
class MapGestureListener extends GestureDetector.SimpleOnGestureListener {

  final SDActivity activity;

  MapGestureListener(SDActivity activity)
  {
    this.activity = activity;
  }

  // A tap near the asterisk shows the service information.
  @Override
  public boolean onSingleTapConfirmed(MotionEvent e)
  {
    final Rect rect = new Rect();
    activity.asterisk.getGlobalVisibleRect(rect);
    // The tap zone reaches half the asterisk's width past each edge and ignores the vertical
    // position. With an asterisk 200 px wide at left 100, taps from x 0 to 400 match.
    final float margin = rect.width() / 2;
    if (e.getX() >= rect.left - margin && e.getX() <= rect.right + margin)
    {
      TripUtils.showDialog(activity, "Service Information",
          (String)activity.asterisk.getTag());
    }
    return true;
  }

  // Double tap moves the split point fully down, or back to the partial split
  @Override
  public boolean onDoubleTap(MotionEvent e) {
    // From a closed split (0), or in Multi mode, go to the partial split at 0.3. Otherwise go
    // fully to 1.
    final float newPoint = (activity.splitLayout.getSplitPoint() == 0 || activity.viewMode == SDActivity.QueryMode.Multi) ? 
        0.3f : 1;    
    activity.splitLayout.setSplitPoint(newPoint);
    activity.setSplitMode(newPoint);
    return true;

  }
  
  // Fast vertical flings move the split point fully up or down.
  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
          float velocityY) {

      // Global mode ignores flings. Only vertical speeds above 1000 px/s count, and upward flings
      // (negative velocityY) go to 0.
      if (activity.viewMode != SDActivity.QueryMode.Global && Math.abs(velocityY) > 1000)
      {
        final float newPoint = (velocityY < 0) ? 0 : 1;    
        activity.splitLayout.setSplitPoint(newPoint);
        activity.setSplitMode(newPoint);
      }
    return true;
  }

  // Update the view on scroll.
  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
          float distanceY)
  {
    // Global mode ignores scrolls. The mode follows the split read back from the layout, so it
    // follows any clamping the layout applies.
    if (activity.viewMode != SDActivity.QueryMode.Global)
    {
      activity.splitLayout.setSplitOffset(distanceY);
      activity.setSplitMode(activity.splitLayout.getSplitPoint());
    }
    return true;
  }

}
