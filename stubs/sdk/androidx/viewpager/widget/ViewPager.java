// Stand-in for androidx.viewpager's ViewPager: the framework's own pager (the internal
// com.android.internal.widget.ViewPager of the Android jar) does the paging; a() is the
// app's short name for adding the page change listener.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ViewPager extends com.android.internal.widget.ViewPager {
	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void a(OnPageChangeListener listener) {
		// Replaces any listener set before, where the AndroidX addOnPageChangeListener keeps them
		// all.
		setOnPageChangeListener(listener);
	}

	public static class SimpleOnPageChangeListener
			extends com.android.internal.widget.ViewPager.SimpleOnPageChangeListener {
	}
}
