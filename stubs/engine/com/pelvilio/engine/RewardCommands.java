/*
 * Stand-in for the native "tv" engine: the Reward_* commands of the trip a controller names
 * (params "tripId"), from the trip's saved-until time. A trip can be saved by a rewarded video
 * while Lite Plus is off (Lite Plus keeps every trip anyway); each reward keeps it 24 hours longer,
 * counted from now or from its saved-until time if that is later.
 */
package com.pelvilio.engine;

import java.text.SimpleDateFormat;

class RewardCommands implements Engine.Handler {
	@Override
	public Object handle(Engine.Ctl ctl, String action, Object[] args) {
		Engine.Trip trip = Engine.trip(ctl.param("tripId"));
		switch (action) {
			case "GetExpiryDesc":
				if (trip.savedUntil <= Engine.now())
					return "";
				return TripCommands.clock(trip.savedUntil) + " on "
						+ new SimpleDateFormat("EEEE d MMMM").format(trip.savedUntil);
			case "CanExtend":
				return !Engine.configFlag("litePlus");
			case "Extend":
				trip.savedUntil = Math.max(trip.savedUntil, Engine.now()) + TripCommands.DAY;
				return null;
		}
		return null;
	}
}
