/*
 * Builds trips in the engine's shared rows list in the shape saved ones take: a fresh id and one
 * leg.
 */
package com.pelvilio.tripview;

import com.pelvilio.engine.Engine;

/** Puts a saved trip in the engine stand-in, as the trip editor saves one. */
class TestTrips {
	/**
	 * Returns the trip so callers can set fields such as savedUntil or keep its id.
	 */
	static Engine.Trip saveTrip(String db, String src, String dst) {
		Engine.Trip trip = new Engine.Trip();
		trip.id = Engine.newId();
		trip.legs.add(leg(db, src, dst));
		Engine.rows.add(trip);
		return trip;
	}

	/** A leg for a trip's legs, as the trip editor extends one. */
	static Engine.Leg leg(String db, String src, String dst) {
		Engine.Leg leg = new Engine.Leg();
		leg.db = db;
		leg.src = src;
		leg.dst = dst;
		return leg;
	}
}
