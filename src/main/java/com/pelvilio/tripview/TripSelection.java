package com.pelvilio.tripview;

import com.pelvilio.tv.Coordinates2;

/**
 * Pairs the selected trip with its location on a route. Both stay null until set.
 */
public class TripSelection {
	private Coordinates2 trip;
	private PathLocation location;

	public void setTrip(Coordinates2 trip) {
		this.trip = trip;
	}

	public Coordinates2 getTrip() {
		return trip;
	}

	public PathLocation getLocation() {
		return location;
	}

	public void setLocation(PathLocation location) {
		this.location = location;
	}
}
