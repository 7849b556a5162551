package com.pelvilio.tripview;

import com.pelvilio.engine.Engine;

/** Puts a saved trip in the engine stand-in, as the trip editor saves one. */
class TestTrips {
	static Engine.Trip saveTrip(String db, String src, String dst) {
		Engine.Trip trip = new Engine.Trip();
		trip.id = Engine.newId();
		Engine.Leg leg = new Engine.Leg();
		leg.db = db;
		leg.src = src;
		leg.dst = dst;
		trip.legs.add(leg);
		Engine.rows.add(trip);
		return trip;
	}
}
