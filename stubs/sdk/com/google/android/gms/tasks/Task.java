// Stand-in for Google Play services' Task: an already successful task; a(listener) calls the
// listener back on the main thread, b() is the result, e() tells it succeeded.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
	private final T result;

	public Task(T result) {
		this.result = result;
	}

	public Task<T> a(OnCompleteListener<T> listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
		return this;
	}

	public T b() {
		return result;
	}

	public boolean e() {
		return true;
	}
}
