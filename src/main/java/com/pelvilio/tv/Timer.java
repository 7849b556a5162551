package com.pelvilio.tv;

import android.os.Looper;

public class Timer implements Runnable {
    private long tag;
    private android.os.Handler handler;

    public Timer(long tag) {
        // Bound to the main looper, so run() fires on the main thread whichever thread constructs
        // this.
        this.handler = new android.os.Handler(Looper.getMainLooper());
        this.tag = tag;
    }

    /**
     * Each call adds another pending run. To restart the timer, call stop() first.
     */
    public void start(long millisInFuture) {
        handler.postDelayed(this, millisInFuture);
    }

    public void stop() {
        handler.removeCallbacks(this);
    }

    // Runs on the main thread when the timer fires; implemented natively.
    @Override
    public native void run();
}
