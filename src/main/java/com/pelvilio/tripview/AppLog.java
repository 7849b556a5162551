/*
 * Static helpers with no state of their own; the route travels as a Serializable extra under the
 * key "route".
 */
package com.pelvilio.tripview;

import android.content.Intent;

import java.util.Arrays;
import java.util.List;

/**
 * Helpers of the timetable and tracker screens and the tdb layer: developer logging, the route
 * carried in an Intent, and small conversions.
 */
public class AppLog {

	/**
	 * Developer output, such as run numbers on vehicles, is shown in develMode only.
	 */
	public static boolean isEnabled() {
		return RemoteConfig.getBoolean("develMode");
	}

	/**
	 * Comma separated, as ServiceInfo splits it again.
	 */
	public static String join(String[] values) {
		return String.join(",", values);
	}

	public static void putRoute(Intent intent, Route route) {
		intent.putExtra("route", route);
	}

	/**
	 * Null when the Intent carries no route.
	 */
	public static Route getRoute(Intent intent) {
		// Throws ClassCastException if the extra under "route" holds some other Serializable type.
		return (Route) intent.getSerializableExtra("route");
	}

	/**
	 * Same result as getRoute.
	 */
	public static Route readRoute(Intent intent) {
		return getRoute(intent);
	}

	/**
	 * Alarms are offered on every service; the alarm screen refuses one it can't set.
	 */
	public static boolean isAlarmDisabled() {
		return false;
	}

	public static <T> List<T> toList(T[] values) {
		// The list is a fixed-size view over the array, so set writes through to it and add or
		// remove throws.
		return Arrays.asList(values);
	}
}
