/*
 * Posts itself on the main looper after the given number of seconds and reposts after each call,
 * so ticks repeat until stop().
 */
package com.pelvilio.tripview;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls its listener every given number of seconds on the main thread, from start until stop.
 */
public class Ticker implements Runnable {
	public interface TickListener {
		void onTick();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final TickListener listener;
	private final int seconds;

	public Ticker(TickListener listener, int seconds) {
		this.listener = listener;
		this.seconds = seconds;
	}

	public void start() {
		// Removing first means a repeated start restarts the wait instead of adding a second
		// chain.
		handler.removeCallbacks(this);
		// Widened to long before the multiplication, so a large seconds value cannot overflow int.
		handler.postDelayed(this, seconds * 1000L);
	}

	public void stop() {
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		listener.onTick();
		// Reposts right after onTick, so a stop() called from inside onTick does not end the
		// chain.
		start();
	}
}
