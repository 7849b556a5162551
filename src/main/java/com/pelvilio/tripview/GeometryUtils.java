package com.pelvilio.tripview;

import android.graphics.PointF;

public class GeometryUtils
{
	/**
	 * Returns null for parallel or nearly parallel segments (|divisor| < 0.0001), including
	 * overlapping collinear ones. Touching endpoints count. Example: (0,0)-(2,2) and (0,2)-(2,0)
	 * give divisor -8 and ua 0.5, so the result is (1,1).
	 */
	public static PointF segmentIntersection(PointF l1p1, PointF l1p2, PointF l2p1, PointF l2p2)
	{
		// Compute the intersection of the two lines
		final float x1 = l1p1.x;
		final float y1 = l1p1.y;
		final float x2 = l1p2.x;
		final float y2 = l1p2.y;
		final float x3 = l2p1.x;
		final float y3 = l2p1.y;
		final float x4 = l2p2.x;
		final float y4 = l2p2.y;
		final float divisor = ((x4 - x3) * (y1 - y2)) - ((x1 - x2) * (y4 - y3));
		final float numeratorA = ((y3 - y4) * (x1 - x3)) - ((x3 - x4) * (y1 - y3));
		final float numeratorB = ((y1 - y2) * (x1 - x3)) - ((x1 - x2) * (y1 - y3));
		if (Math.abs(divisor) < 0.0001f)
			return null;
		final float ua = numeratorA / divisor;
		final float ub = numeratorB / divisor;
		// Only intersections within both segments count
		if (ua < 0 || ua > 1 || ub < 0 || ub > 1)
			return null;
		else
			return new PointF(x1 + ua * (x2 - x1), y1 + ua * (y2 - y1));
	}

	public static float distance(PointF a, PointF b)
	{
		final double dx = a.x - b.x;
		final double dy = a.y - b.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public static float bearing(PointF start, PointF end)
	{
		// Compute the angle between the line and the X axis
		final float dx = end.x - start.x;
		final float dy = end.y - start.y;
		// North is toward negative y. Example: dx 0, dy -1 gives -90°, which maps to 0; dx 1, dy 0
		// maps to 90. Degrees are truncated toward zero, and the result is 0 to 359.
		final double angle = Math.atan2(dy, dx);
		// Translate the angle into the conventional
		// compass mapping (North at 0, rotating clockwise)
		return (((int) (angle / (Math.PI / 180)) + 450) % 360);
	}
}
