/*
 * Stand-in for the native run() of com.pelvilio.tv.Timer in the missing "tv" library: the engine's
 * tick for the task the timer was made for.
 */
package com.pelvilio.engine;

import com.pelvilio.tv.Timer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(Timer.class)
public class ShadowTimer {
	@RealObject
	private Timer real;

	@Implementation
	public void run() {
		Runnable task = Engine.timerTasks.get((Long) ReflectionHelpers.getField(real, "tag"));
		if (task != null)
			task.run();
	}
}
