/*
 * Holds one point found along a route: the route index, the requested distance, the interpolated
 * position and a heading, which RoutePath.locateAt sets to -1 when the distance has not changed.
 */
package com.pelvilio.tripview;

import android.graphics.PointF;

public class PathLocation {
	private int index;
	private PointF position;
	private float distance;
	private float heading;
	private Connection route;

	public void setRoute(Connection route) {
		this.route = route;
	}

	public int getIndex() {
		return index;
	}

	public PointF getPosition() {
		return position;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public void setPosition(PointF position) {
		this.position = position;
	}

	public float getHeading() {
		return heading;
	}

	public void setHeading(float heading) {
		this.heading = heading;
	}
}
