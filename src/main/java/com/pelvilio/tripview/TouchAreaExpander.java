/*
 * Widens a view's tap area by touchSlop pixels on every side by installing a TouchDelegate on the
 * container. The hit rect is converted from the parent's coordinates into the container's, so it
 * must be taken after the target is laid out.
 */
package com.pelvilio.tripview;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

final class TouchAreaExpander implements Runnable {

    final View target;
    final ViewGroup container;
    final int touchSlop;

    TouchAreaExpander(View target, ViewGroup container, int touchSlop) {
        this.target = target;
        this.container = container;
        this.touchSlop = touchSlop;
    }

    public void run() {
        Rect bounds = new Rect();
        target.getHitRect(bounds);
        container.offsetDescendantRectToMyCoords((View)target.getParent(), bounds);

        // Negative insets grow the rect. Example: slop 10 turns a 40x40 rect into 60x60.
        bounds.inset(-touchSlop, -touchSlop);

        container.setTouchDelegate(new TouchDelegate(bounds, target));
    }
}
