package com.pelvilio.tripview;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts bezier curves into line segments by adaptive subdivision.
 */
public class CurveFlattener {
	private List<PointF> points;
	private double cuspLimit;
	private double cuspAngle;
	private double toleranceSq;

	/**
	 * Appends line segments representing the cubic bezier curve defined by the
	 * given start, end and control points
	 * 
	 * @param tolerance
	 *            measure of the precision required - high values yield a
	 *            smoother curve but more line-segments
	 */
	public List<PointF> flatten(PointF startPoint, PointF control1, PointF control2, PointF endPoint, float tolerance) {
		// Squared, so the distance tests below need no square roots. For example, tolerance 1
		// gives 0.25 and tolerance 4 gives 0.015625: a larger tolerance lowers the threshold and
		// yields more segments.
		toleranceSq = 0.5 / tolerance;
		toleranceSq *= toleranceSq;

		// angle and cusp checks are disabled
		cuspAngle = 0;
		cuspLimit = 0;

		// A new list on every call, so lists already returned are never appended to. State is held
		// in fields, so calls on one instance must not overlap.
		points = new ArrayList<PointF>();
		// The start point itself is never added. The output runs from the first interior point to
		// the end point.
		subdivide(startPoint.x, startPoint.y, control1.x, control1.y, control2.x,
			control2.y, endPoint.x, endPoint.y, 0);
		// The recursion adds points strictly in order along the curve, so the end point must come
		// last.
		addPoint(endPoint.x, endPoint.y);
		return points;
	}

	private void addPoint(double x, double y) {
		points.add(new PointF((float) x, (float) y));
	}

	private void subdivide(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4,
		int level) {

		// The depth cap bounds recursion. A piece cut off here adds no point, leaving a longer
		// straight jump.
		final int limit = 32;
		if (level > limit)
			return;

		// subdivide
		double x12 = (x1 + x2) / 2.0;
		double y12 = (y1 + y2) / 2.0;
		double x23 = (x2 + x3) / 2.0;
		double y23 = (y2 + y3) / 2.0;
		double x34 = (x3 + x4) / 2.0;
		double y34 = (y3 + y4) / 2.0;
		double x123 = (x12 + x23) / 2.0;
		double y123 = (y12 + y23) / 2.0;
		double x234 = (x23 + x34) / 2.0;
		double y234 = (y23 + y34) / 2.0;
		double x1234 = (x123 + x234) / 2.0;
		double y1234 = (y123 + y234) / 2.0;

		// Level 0 always splits, so at least the points at t = 0.25 and t = 0.75 are emitted
		// before the end point.
		if (level > 0) {
			// check if converged

			// distances of the control points from the chord
			final double d14x = x4 - x1;
			final double d14y = y4 - y1;
			// The cross product equals the control point's distance from the chord times the chord
			// length. Comparing against the squared chord length times toleranceSq tests the plain
			// distance.
			double d12 = Math.abs(((x2 - x4) * d14y) - ((y2 - y4) * d14x));
			double d13 = Math.abs(((x3 - x4) * d14y) - ((y3 - y4) * d14x));

			// Values at or below 1e-30 treat a control point as lying on the chord.
			if ((d12 > 1e-30) && (d13 > 1e-30)) {
				// regular case
				if ((d12 + d13) * (d12 + d13) <= (d14x * d14x + d14y * d14y) * toleranceSq) {
					// cuspAngle is always 0 after flatten, so every converged case returns here
					// and the angle checks are not reached.
					if (cuspAngle < 1e-2f) {
						// good enough, only a 1 line segment - we're converged
						addPoint(x1234, y1234);
						return;
					} else {
						// check cusp
						final double tan23 = Math.atan2(y3 - y2, x3 - x2);
						double tan12 = Math.abs(tan23 - Math.atan2(y2 - y1, x2 - x1));
						double tan34 = Math.abs(Math.atan2(y4 - y3, x4 - x3) - tan23);

						// Folds the angle difference into the range 0 to π.
						if (tan12 >= Math.PI)
							tan12 = (2 * Math.PI) - tan12;
						if (tan34 >= Math.PI)
							tan34 = (2 * Math.PI) - tan34;

						if ((tan12 + tan34) < cuspAngle) {
							// converged
							addPoint(x1234, y1234);
							return;

						} else if (cuspLimit != 0) {
							// reaching the cusp limit blunts the cusp
							if ((tan12 > cuspLimit)) {
								addPoint(x2, y2);
								return;

							} else if (tan34 > (cuspLimit)) {
								addPoint(x3, y3);
								return;
							}
							// else normal
						}
					}
				}

			} else if (d12 > 1e-30) {
				// handle line cases

				if (d12 * d12 <= (d14x * d14x + d14y * d14y) * toleranceSq) {
					// line case

					if (cuspAngle < 1e-2f) {
						// this is the best we can do
						addPoint(x1234, y1234);
						return;
					} else {
						// check cusp
						double tan12 = Math.abs(Math.atan2(y3 - y2, x3 - x2) - Math.atan2(y2 - y1, x2 - x1));
						if (tan12 >= Math.PI)
							tan12 = (2 * Math.PI) - tan12;

						if (tan12 < cuspAngle) {
							// converged
							// draw a line to the corner x2,y2
							addPoint(x2, y2);
							// draw a line to the corner x3, y3
							addPoint(x3, y3);
							return;

						} else if (cuspLimit != 0) {
							// reaching the cusp limit blunts the cusp
							if (tan12 > cuspLimit) {
								addPoint(x2, y2);
								return;

							}
							// else normal
						}
					}

				}

			} else if (d13 > 1e-30) {
				// handle line cases

				if ((d13 * d13) <= (d14x * d14x + d14y * d14y) * toleranceSq) {
					// line case

					if (cuspAngle < 1e-2f) {
						// this is the best we can do
						addPoint(x1234, y1234);
						return;

					} else {
						// check cusp
						double tan23 = Math.atan2(y4 - y3, x4 - x3);
						double tan12 = Math.abs(tan23 - Math.atan2(y3 - y2, x3 - x2));
						if (tan12 >= Math.PI)
							tan12 = (2 * Math.PI) - tan12;
						if (tan12 < cuspAngle) {
							// converged

							// draw a line to the corner x2,y2
							addPoint(x2, y2);
							// draw a line to the corner x3, y3
							addPoint(x3, y3);
							return;

						} else if (cuspLimit != 0) {
							// reaching the cusp limit blunts the cusp
							if (tan12 > cuspLimit) {
								addPoint(x3, y3);
								return;
							}
							// else normal
						}

					}
				}

			} else {
				{
					// line case
					// draw a line representing the start/end
					double dx = x1234 - (x1 + x4) / 2.0;
					double dy = y1234 - (y1 + y4) / 2.0;
					if (dx * dx + dy * dy <= toleranceSq) {
						// this is the best we can do
						// draw a line to the middle
						addPoint(x1234, y1234);
						return;
					}
				}
			}
		}

		// recurse
		subdivide(x1, y1, x12, y12, x123, y123, x1234, y1234, level + 1);
		subdivide(x1234, y1234, x234, y234, x34, y34, x4, y4, level + 1);
	}
}
