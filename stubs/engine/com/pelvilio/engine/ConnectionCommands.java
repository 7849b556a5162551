/*
 * Stand-in for the native "tv" engine: the Connection_* commands, the legs of one journey of a
 * trip (params: an AttributeList of the legs' query info, as Trip_GetQueryInfo gives it). Next and
 * Previous move one leg to the next or previous service that serves it (a later leg never before
 * the arrival of the leg ahead of it), and each leg after it to the first service it can still
 * catch; every change is pushed to the Connection controllers. Display mode 0 shows the minutes
 * until the first leg leaves and the wait before each later one, mode 1 the departure times.
 */
package com.pelvilio.engine;

import com.pelvilio.tv.ConnectionRow;
import com.pelvilio.tv.Screen;
import com.pelvilio.tv.QueryInfo;
import com.pelvilio.tv.TitleInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class ConnectionCommands implements Engine.Handler {
	@Override
	public boolean accepts(Engine.Ctl ctl) {
		List<Engine.Departure> legs = new ArrayList<>();
		if (ctl.params.get("0") instanceof List)
			for (Object o : (List<?>) ctl.params.get("0")) {
				Map<String, Object> v = Engine.map(Engine.map(o).get("1"));
				if (Network.stop((String) v.get("db"), (String) v.get("src")) == null
						|| Network.stop((String) v.get("db"), (String) v.get("dst")) == null)
					return false;
				legs.add(Engine.Departure.of(v));
			}
		ctl.state.put("legs", legs);
		ctl.state.put("mode", 0);
		return !legs.isEmpty();
	}

	/** The services of the leg from the day before the departure's to the day after. */
	private static List<Engine.Departure> around(Engine.Departure d) {
		return Engine.departures(d.leg, d.day - TripCommands.DAY / 2, 3);
	}

	/** Moves leg i by the given number of services, then each later leg to the first it can catch. */
	private static void move(List<Engine.Departure> legs, int i, int by) {
		Engine.Departure cur = legs.get(i);
		List<Engine.Departure> all = around(cur);
		int at = 0;
		while (at < all.size() && !(all.get(at).day == cur.day && all.get(at).service.key().equals(cur.service.key())))
			at++;
		if (at + by < 0 || at + by >= all.size())
			return;
		Engine.Departure to = all.get(at + by);
		if (i > 0 && to.dep() < legs.get(i - 1).arr())
			return;
		legs.set(i, to);
		for (int j = i + 1; j < legs.size(); j++)
			for (Engine.Departure d : around(legs.get(j)))
				if (d.dep() >= legs.get(j - 1).arr()) {
					legs.set(j, d);
					break;
				}
	}

	private static ConnectionRow row(List<Engine.Departure> legs, int i, int mode) {
		Engine.Departure d = legs.get(i);
		Realtime.Service rt = Realtime.of(d);
		ConnectionRow p = new ConnectionRow();
		p.colour = d.service.lineDir.line.colour;
		p.etaWait = "";
		if (mode == 1) {
			p.etaValue = TripCommands.clock(Realtime.dep(d));
			p.etaUnits = "";
		} else if (i == 0) {
			String[] eta = TripCommands.eta(Realtime.dep(d) - Engine.now());
			p.etaValue = eta[0];
			p.etaUnits = eta[1];
		} else {
			p.etaValue = Long.toString((Realtime.dep(d) - Realtime.arr(legs.get(i - 1))) / TripCommands.MINUTE);
			p.etaUnits = "min";
			p.etaWait = "wait";
		}
		p.srcName = d.leg.srcStop().name;
		p.dstName = d.leg.dstStop().name;
		p.srcTime = TripCommands.clock(Realtime.dep(d));
		p.dstTime = TripCommands.clock(Realtime.arr(d));
		p.statusColour = Realtime.colour(rt);
		p.lineName = d.service.lineDir.name();
		p.description = d.leg.srcStop().platform;
		p.occupancy = rt == null ? -1 : rt.occupancy;
		p.alert = AlertCommands.hasAlert(Collections.singletonList(d.service.lineDir));
		p.accessible = d.service.lineDir.line.accessible;
		return p;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object handle(Engine.Ctl ctl, String action, Object[] args) {
		List<Engine.Departure> legs = (List<Engine.Departure>) ctl.state.get("legs");
		int i = args.length > 0 && args[0] instanceof Number ? ((Number) args[0]).intValue() : 0;
		switch (action) {
			case "GetTitle": {
				TitleInfo r = new TitleInfo();
				r.title = legs.get(0).leg.srcStop().name;
				r.subtitle = legs.get(legs.size() - 1).leg.dstStop().name;
				return r.write();
			}
			case "GetRowCount":
				return legs.size();
			case "GetRow":
				return row(legs, i, (Integer) ctl.state.get("mode")).write();
			case "GetQueryInfo": {
				QueryInfo s = new QueryInfo();
				s.name = legs.get(i).service.lineDir.name();
				s.values = legs.get(i).values();
				s.unit = "";
				return s.write();
			}
			case "GetAlertQueryForRow":
				return AlertCommands.query(Collections.singletonList(legs.get(i).service.lineDir));
			case "Next":
			case "Previous":
				move(legs, i, action.equals("Next") ? 1 : -1);
				Engine.push(Screen.Connection, 0);
				return null;
			case "NextDisplayMode":
				ctl.state.put("mode", ((Integer) ctl.state.get("mode") + 1) % 2);
				Engine.push(Screen.Connection, 0);
				return null;
		}
		return null;
	}
}
