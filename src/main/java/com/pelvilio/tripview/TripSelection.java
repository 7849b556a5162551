/*
 * Pairs a selected vehicle with the route location computed for it, as plain settable fields.
 */
package com.pelvilio.tripview;

import com.pelvilio.tv.Vehicle;

public class TripSelection {
	private Vehicle trip;
	private PathLocation location;

	public void setTrip(Vehicle trip) {
		this.trip = trip;
	}

	public Vehicle getTrip() {
		return trip;
	}

	public PathLocation getLocation() {
		return location;
	}

	public void setLocation(PathLocation location) {
		this.location = location;
	}
}
