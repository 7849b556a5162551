/*
 * Maps a day number to its short name modulo seven, so 8 gives "Mon"; a negative day gives a
 * negative remainder and throws.
 */
package com.pelvilio.tdb;

/**
 * Days of the week as Time counts them: day 0 starts the week on Sunday.
 */
public class Day {
	private static final String[] shortNames = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

	public static String getShortString(int day) {
		return shortNames[day % 7];
	}
}
