/*
 * Stand-in for the native "tv" engine: the EditAlarm_* commands of the alarm editor (params: the
 * departure's values, Engine.Departure.values(), as ServiceDetail_CreateAlarm hands them). The
 * draft starts as an alarm at the departure and becomes the one alarm when saved; an alarm whose
 * time has passed by the engine's clock is refused.
 */
package com.pelvilio.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class EditAlarmCommands implements Engine.Handler {
	@Override
	public boolean accepts(Engine.Ctl ctl) {
		Network.Db db = Network.db(ctl.param("db"));
		if (db == null || db.lineDir(ctl.param("line")) == null || Network.stop(db.id, ctl.param("src")) == null
				|| Network.stop(db.id, ctl.param("dst")) == null)
			return false;
		ctl.state.put("draft", new AlarmCommands.Alarm(Engine.Departure.of(ctl.params)));
		return true;
	}

	@Override
	public Object handle(Engine.Ctl ctl, String action, Object[] args) {
		AlarmCommands.Alarm a = (AlarmCommands.Alarm) ctl.state.get("draft");
		switch (action) {
			case "IsArrival":
				return a.arrival;
			case "SetArrival":
				a.arrival = (Boolean) args[0];
				return null;
			case "GetTimeOptions": {
				List<String> l = new ArrayList<>();
				for (int m : AlarmCommands.MINUTES)
					l.add(m == 0 ? (a.arrival ? "At arrival" : "At departure") : m + " min before");
				return l;
			}
			case "GetTimeIndex":
				return a.timeIndex;
			case "SetTimeIndex":
				a.timeIndex = ((Number) args[0]).intValue();
				return null;
			case "GetDistanceOptions":
				return new ArrayList<>(Arrays.asList(AlarmCommands.DISTANCES));
			case "GetDistanceIndex":
				return a.arrival ? a.distanceIndex : 0;
			case "SetDistanceIndex":
				a.distanceIndex = ((Number) args[0]).intValue();
				return null;
			case "GetDescription":
				return a.description();
			case "Check":
				return a.time() > Engine.now() ? "" : "The alarm time, " + TripCommands.clock(a.time()) + ", has already passed.";
			case "Save":
				AlarmCommands.set(a);
				return null;
		}
		return null;
	}
}
