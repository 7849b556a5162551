/*
 * Stand-in for the native "tv" engine: the RailMap_* commands, between the station names of the
 * rail diagram (res/raw/syd_trains_map finds its stations by name) and the stop ids of the
 * database it draws.
 */
package com.pelvilio.engine;

class RailMapCommands implements Engine.Handler {
	@Override
	public Object handle(Engine.Ctl ctl, String action, Object[] args) {
		Network.Db db = Network.db((String) args[0]);
		if (db == null)
			return null;
		for (Network.Stop s : db.stops.values())
			if (action.equals("NameToStopId") && s.name.equals(args[1]))
				return s.id;
			else if (action.equals("StopIdToName") && s.id.equals(args[1]))
				return s.name;
		return null;
	}
}
