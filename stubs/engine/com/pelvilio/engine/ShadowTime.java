/*
 * Stand-in for the native methods of com.pelvilio.tdb.Time in the missing "tdb" library: now() is
 * the engine's clock in minutes of the week, counted from Sunday 00:00 local time.
 */
package com.pelvilio.engine;

import com.pelvilio.tdb.Time;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Calendar;

@Implements(Time.class)
public class ShadowTime {
	@Implementation
	protected static int now() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Engine.now());
		return (c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) * Time.MinsPerDay
				+ c.get(Calendar.HOUR_OF_DAY) * Time.MinsPerHour + c.get(Calendar.MINUTE);
	}
}
