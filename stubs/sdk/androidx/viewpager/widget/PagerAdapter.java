// Stand-in for androidx.viewpager's PagerAdapter: the framework's own adapter (the internal
// com.android.internal.widget.PagerAdapter of the Android jar), which the ViewPager stand-in takes.
package androidx.viewpager.widget;

public abstract class PagerAdapter extends com.android.internal.widget.PagerAdapter {
}
