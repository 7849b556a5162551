/*
 * Converts between the Up and Down codes and their text forms; fromString treats anything except
 * exactly "up" as Down.
 */
package com.pelvilio.tdb;

public class Direction
{
	public final static int Up = 0;
	public final static int Down = 1;

	public static int fromString(String dir) {
		int result = Down;
		if (dir.equals("up"))
			result = Up;
		return result;
	}

	public static String toString(int dir) {
		if (dir == Up)
			return "up";
		else
			return "dn";
	}
}
