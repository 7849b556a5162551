/*
 * Lets list rows be reordered by dragging them by a grip view. On a touch-down over a row's grip,
 * onInterceptTouchEvent copies the row into a bitmap, floats it in its own window through
 * startDrag and calls onDragStarted. While that image exists, onTouchEvent moves it with the
 * finger, reports each change of row through onItemMoved and auto-scrolls near the top or bottom.
 * Up or cancel calls onDragEnded and removes the image. The offsets, scroll limits and height
 * recorded at drag start are read by every later move, and setDragListener must be called first
 * because a grip touch calls the listener directly.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelvilio.tripview.lite.R;

public class DragListView extends ListView {
  private DragListener dragListener;
  /**
   * Adapter position of the row now under the drag; starts at the grabbed row and follows each
   * onItemMoved report.
   */
  private int dragPosition;
  /**
   * Distance from the grabbed row's top to the touch point, so the floating image keeps the same
   * spot under the finger.
   */
  private int touchOffsetY;
  /**
   * Screen Y minus view Y at drag start; added to view-relative positions to place the floating
   * window in screen coordinates.
   */
  private int rawOffsetY;
  /**
   * Touches above scrollUpLimit scroll the list up and touches below scrollDownLimit scroll it
   * down.
   */
  private int scrollUpLimit;
  private int scrollDownLimit;
  /**
   * List height cached at drag start for the scroll thresholds and the middle-row lookup.
   */
  private int viewHeight;
  private final int touchSlop;
  private WindowManager windowManager;
  private ImageView dragView;
  private Bitmap dragBitmap;
  private WindowManager.LayoutParams dragParams;
  private Rect dragRect = new Rect();

  public DragListView(Context context, AttributeSet attrs) {
    super(context, attrs);

    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    int action = ev.getAction();

    if (action == MotionEvent.ACTION_DOWN) {
      int touchX = (int)ev.getX();
      int touchY = (int)ev.getY();

      // pointToPosition gives INVALID_POSITION where no row is hit, for example below the last
      // row, and then nothing is set up.
      int position = pointToPosition(touchX, touchY);
      if (position != INVALID_POSITION) {
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible position.
        ViewGroup item = (ViewGroup)getChildAt(position - getFirstVisiblePosition());

        touchOffsetY = touchY - item.getTop();
        rawOffsetY = (int)ev.getRawY() - touchY;

        View dragHandle = item.findViewById(R.id.grip);
        // Only rows with a grip view start a drag, and only when the touch lies right of the
        // grip's left edge.
        if (dragHandle != null && touchX > dragHandle.getLeft()) {
          item.setDrawingCacheEnabled(true);
          // The copy becomes dragBitmap and is recycled by stopDrag.
          Bitmap bitmap = Bitmap.createBitmap(item.getDrawingCache());
          startDrag(bitmap, touchY);

          dragPosition = position;
          viewHeight = getHeight();

          // Limit the scrolling while dragging to the top and bottom thirds of the
          // view (or closer if the touch point lies there), leaving a little bit of slop.
          scrollUpLimit = Math.min(touchY - touchSlop, viewHeight / 3);
          // Example with height 900, slop 24 and a touch at y 100: scrollUpLimit = min(76, 300) =
          // 76 and scrollDownLimit = max(124, 600) = 600, so starting near the top does not scroll
          // at once.
          scrollDownLimit = Math.max(touchY + touchSlop, viewHeight * 2 / 3);

          dragListener.onDragStarted(position);
          // Returns without calling the superclass, so the list's own intercept handling is
          // skipped for this down event.
          return false;
        }

        // A touch on a row away from the grip clears any floating image left over.
        stopDrag();
      }
    }

    return super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Events are consumed here only while a floating image exists; otherwise the list behaves
    // normally.
    if (dragListener != null && dragView != null) {
      switch (ev.getAction()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        dragView.getDrawingRect(dragRect);
        dragListener.onDragEnded();
        stopDrag();
        break;

        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
        int touchX = (int)ev.getX();
        int touchY = (int)ev.getY();

        updateDragPosition(touchY);

        int newPosition = pointToPosition(touchX, touchY);

        if (newPosition != INVALID_POSITION) {
          // A fast move can skip rows, so fromPosition and toPosition may differ by more than one;
          // dragPosition then follows so the next report starts from the new row.
          if (newPosition != dragPosition) {
            dragListener.onItemMoved(dragPosition, newPosition);
            dragPosition = newPosition;
          }

          // Widens the limits back to the thirds once the finger has reached the middle band.
          adjustScrollBounds(touchY);
          int scrollSpeed = 0;
          // Example with height 900 and scrollDownLimit 600: y from 601 to 750 scrolls by 4, and y
          // above 750, halfway to the bottom, scrolls by 16.
          if (touchY > scrollDownLimit) {
            // Scroll at an advancing rate as the user moves closer to the screen edge.
            scrollSpeed = touchY > (scrollDownLimit + viewHeight) / 2 ? 16 : 4;
          }
          else if (touchY < scrollUpLimit) {
            // With scrollUpLimit 300, y from 150 to 299 scrolls by -4 and y below 150 by -16.
            scrollSpeed = touchY < scrollUpLimit / 2 ? -16 : -4;
          }
      
          if (scrollSpeed != 0) {
            // Scroll by repositioning the item at the middle of the view.
            int scrollPos = pointToPosition(0, viewHeight / 2);
            // When the middle point falls in a gap between rows, the probe moves 64 pixels plus
            // the divider height further down.
            if (scrollPos == INVALID_POSITION) {
              scrollPos = pointToPosition(0, viewHeight / 2 + getDividerHeight() + 64);
            }

            // Stays null when scrollPos is still invalid, and no scroll happens on that event.
            View scrollView = getChildAt(scrollPos - getFirstVisiblePosition());
            if (scrollView != null) {
              // Placing the middle row's top scrollSpeed pixels higher moves the content up for a
              // positive speed and down for a negative one.
              setSelectionFromTop(scrollPos, scrollView.getTop() - scrollSpeed);
            }
          }
        }
        break;
      }

      // Consuming every event during a drag stops the list from scrolling with the finger by
      // itself.
      return true;
    }

    return super.onTouchEvent(ev);
  }

  public void setDragListener(DragListener listener) {
    dragListener = listener;
  }

  /**
   * A drag that starts near an edge pulls a limit towards the touch; once the finger reaches the
   * middle band it goes back to the third. Example: height 900, start y 100 gives limit 76; a move
   * to y 300 resets it to 300.
   */
  private void adjustScrollBounds(int y) {
    if (y >= viewHeight / 3) {
      scrollUpLimit = viewHeight / 3;
    }

    if (y <= viewHeight * 2 / 3) {
      scrollDownLimit = viewHeight * 2 / 3;
    }
  }

  private void updateDragPosition(int touchY) {
    // Same formula as startDrag, keeping the grabbed point under the finger.
    dragParams.y = touchY - touchOffsetY + rawOffsetY;
    windowManager.updateViewLayout(dragView, dragParams);
  }

  /**
   * Can be called with no drag active; each field is released only when set.
   */
  private void stopDrag() {
    if (dragView != null) {
      windowManager.removeView(dragView);
      // The image is cleared before the bitmap is recycled below.
      dragView.setImageDrawable(null);
      dragView = null;
    }

    if (dragBitmap != null) {
      dragBitmap.recycle();
      dragBitmap = null;
    }
  }

  private void startDrag(Bitmap bitmap, int touchY) {
    // Removes any earlier floating image before making a new one.
    stopDrag();

    dragParams = new WindowManager.LayoutParams();
    dragParams.gravity = Gravity.TOP;
    dragParams.x = 0;
    dragParams.y = touchY - touchOffsetY + rawOffsetY;
    dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    // Not focusable or touchable, so touches keep going to the list; the layout flags let y be
    // screen coordinates and reach past the edges.
    dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                       WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                       WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                       WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                       WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
    dragParams.format = PixelFormat.TRANSLUCENT;
    dragParams.windowAnimations = 0;

    ImageView imageView = new ImageView(getContext());
    imageView.setImageBitmap(bitmap);
    dragBitmap = bitmap;

    windowManager.addView(imageView, dragParams);
    dragView = imageView;
  }

  /**
   * Positions passed to these callbacks are adapter positions of this list.
   */
  public interface DragListener {
    public void onItemMoved(int fromPosition, int toPosition);
    public void onDragStarted(int position);
    public void onDragEnded();
  }
}
