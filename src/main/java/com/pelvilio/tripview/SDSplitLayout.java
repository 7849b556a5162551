/*
 * Lays out three children top to bottom: a top pane, a middle bar at its own height, and a bottom
 * pane. splitPoint is the share of the height left after the middle bar that goes to the top. The
 * children are taken from indexes 0, 1 and 2 on the first measure, which must come before any
 * other method reads them. setSplitOffset drags by pixels, setSplitPoint jumps to a fraction and
 * animateSplitPoint eases there over 200 ms; each requests a relayout.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class SDSplitLayout extends ViewGroup {
	private View topView, middleView, bottomView;
	private float splitPoint = 0.3f;
	
	public SDSplitLayout(Context context) {
		super(context);
	}
	
	/**
	 * Derived from the bottom pane, because a top pane holding a StopMapView is measured to the
	 * full height.
	 */
	private int getTopHeight() {
		return getHeight() - bottomView.getMeasuredHeight() - middleView.getMeasuredHeight();
	}

	/**
	 * Moves the divider up by offset pixels, clamped to between 0 and 1 as a fraction; e.g. height
	 * 1000, middle 40, top 288 and offset 100 give 188/960 ≈ 0.196.
	 */
	public void setSplitOffset(float offset) {
		float maxTop = getHeight() - middleView.getMeasuredHeight();
		float newTop = getTopHeight() - offset;
		float clampedTop = Math.min(maxTop, Math.max(0, newTop));
		splitPoint = clampedTop / maxTop;
		requestLayout();
	}
	
	public float getSplitPoint() {
		return splitPoint;
	}

	public class SplitAnimation extends Animation {
		final float fromPoint, toPoint;
		
		public SplitAnimation(float toPoint) {
			// The start point is read when the animation is built.
			this.fromPoint = splitPoint;
			this.toPoint = toPoint;
		}
		
		@Override protected void applyTransformation(float interpolatedTime, Transformation t) {
			splitPoint = fromPoint + (toPoint - fromPoint) * interpolatedTime;
			requestLayout();
		}
		
		@Override public boolean willChangeBounds() {
			return true;
		}
	}
	
	@Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// A StopMapView in the top pane fills the whole layout and is told how much of its bottom
		// is covered.
		StopMapView stopMapView = findInsetView(topView);
		if (stopMapView != null) {
			topView.layout(0, 0, getWidth(), getHeight());
			stopMapView.setBottomInset(middleView.getMeasuredHeight() + bottomView.getMeasuredHeight());
		} else {
			topView.layout(0, 0, getWidth(), topView.getMeasuredHeight());
		}

		middleView.layout(0, getTopHeight(),
			getWidth(), getTopHeight() + middleView.getMeasuredHeight());
		
		bottomView.layout(0, getTopHeight() + middleView.getMeasuredHeight(),
			getWidth(), getHeight());
	}
	
	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (topView == null) {
			topView = getChildAt(0);
			middleView = getChildAt(1);
			bottomView = getChildAt(2);
		}
		
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		middleView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
		
		// E.g. height 1000, middle 40 and split 0.3 give a top of 288 and a bottom of 672.
		int topHeight = (int)((height - middleView.getMeasuredHeight()) * splitPoint);
		int bottomHeight = height - middleView.getMeasuredHeight() - topHeight;

		StopMapView stopMapView = findInsetView(topView);
		if (stopMapView != null) {
			topView.measure(widthMeasureSpec, heightMeasureSpec);
		} else {
			topView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(topHeight, MeasureSpec.EXACTLY));
		}
		bottomView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(bottomHeight, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}
	
	public void setSplitPoint(float splitPoint) {
		this.splitPoint = splitPoint;
		requestLayout();
	}
	
	public void animateSplitPoint(float newSplitPoint) {
		Animation animation = new SplitAnimation(newSplitPoint);
		animation.setDuration(200);
		animation.setInterpolator(new DecelerateInterpolator());
		startAnimation(animation);
	}

	/// Follows the first child down the view hierarchy looking for a StopMapView.
	private StopMapView findInsetView(View view) {
		if (view instanceof StopMapView) {
			return (StopMapView)view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)view;
			if (group.getChildCount() > 0) {
				return findInsetView(group.getChildAt(0));
			}
		}
		return null;
	}

	public SDSplitLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SDSplitLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
