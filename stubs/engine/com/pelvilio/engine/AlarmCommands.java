/*
 * Stand-in for the native "tv" engine: the one alarm, and the Alarm_* commands of the alarm
 * monitor and the alarm screen. An alarm is set on one departure of a leg, at its first stop
 * (departure) or its last (arrival), a chosen number of minutes before the service is there; an
 * arrival alarm may also go off once a location fix comes within a chosen distance of the stop.
 * Every change of the alarm is pushed to the Alarm controllers. The monitor compares the alarm
 * time with the device's clock, so a clock that a test pins is carried over as an offset.
 */
package com.pelvilio.engine;

import com.pelvilio.tv.AlarmMonitorInfo;
import com.pelvilio.tv.AlarmLocation;
import com.pelvilio.tv.Screen;
import com.pelvilio.tv.AlarmViewInfo;

class AlarmCommands implements Engine.Handler {
	static final int[] MINUTES = {0, 1, 2, 5, 10};
	static final String[] DISTANCES = {"Off", "250 m", "500 m", "1 km"};
	static final int[] METRES = {0, 250, 500, 1000};

	static class Alarm {
		final Engine.Departure departure;
		boolean arrival;
		int timeIndex, distanceIndex;
		/** Metres from the last location fix to the stop, or -1 before the first fix. */
		double left = -1;
		/** When a fix came within the distance, or 0. */
		long reached;

		Alarm(Engine.Departure departure) {
			this.departure = departure;
		}

		Network.Stop stop() {
			return arrival ? departure.leg.dstStop() : departure.leg.srcStop();
		}

		long scheduled() {
			return departure.at(stop());
		}

		long time() {
			long t = scheduled() - MINUTES[timeIndex] * 60000L;
			return reached > 0 ? Math.min(t, reached) : t;
		}

		boolean byDistance() {
			return arrival && distanceIndex > 0;
		}

		String description() {
			return "Alarm " + (timeIndex == 0 ? "at " : MINUTES[timeIndex] + " min before ") + (arrival ? "arrival at " : "departure from ")
					+ stop().name + " (" + TripCommands.clock(scheduled()) + ")" + (byDistance() ? " or within " + DISTANCES[distanceIndex] + " of it" : "")
					+ ", on the " + TripCommands.clock(departure.dep()) + " " + departure.service.lineDir.name() + ".";
		}
	}

	static Alarm alarm;

	static void set(Alarm a) {
		alarm = a;
		Engine.push(Screen.Alarm, 0);
	}

	/** Whether the alarm is on that departure. */
	static boolean on(Engine.Departure d) {
		return alarm != null && alarm.departure.values().equals(d.values());
	}

	/** Whether the alarm is on a departure of one of the trip's legs. */
	static boolean onTrip(Engine.Trip trip) {
		Engine.Leg a = alarm == null ? null : alarm.departure.leg;
		return a != null && trip.legs.stream().anyMatch(l -> l.db.equals(a.db) && l.src.equals(a.src) && l.dst.equals(a.dst));
	}

	/** Whether the alarm is on that departure at that stop. */
	static boolean at(Engine.Departure d, Network.Stop s) {
		return on(d) && alarm.stop() == s;
	}

	static String distance(double m) {
		return m < 1000 ? Math.round(m / 10) * 10 + " m" : String.format("%.1f km", m / 1000);
	}

	@Override
	public Object handle(Engine.Ctl ctl, String action, Object[] args) {
		Alarm a = alarm;
		switch (action) {
			case "GetMonitorInfo": {
				AlarmMonitorInfo r = new AlarmMonitorInfo();
				r.title = a == null ? "" : a.departure.service.lineDir.name();
				r.text = a == null ? "" : a.description();
				r.time = a == null ? 0 : (a.time() + System.currentTimeMillis() - Engine.now()) / 1000;
				r.needsLocation = a != null && a.byDistance();
				return r.write();
			}
			case "GetViewInfo": {
				if (a == null)
					return null;
				long mins = (a.time() - Engine.now() + 59999) / 60000;
				AlarmViewInfo t = new AlarmViewInfo();
				t.description = a.description();
				t.scheduledTime = "Scheduled " + TripCommands.clock(a.scheduled());
				t.alarmTime = "Alarm at " + TripCommands.clock(a.time());
				t.remainingTime = mins > 0 ? "In " + mins + " min" : "Now";
				t.alarmDistance = a.byDistance() ? "Alarm within " + DISTANCES[a.distanceIndex] : "";
				t.remainingDistance = a.left < 0 ? "Waiting for your location" : distance(a.left) + " to go";
				return t.write();
			}
			case "SetLocation": {
				if (a == null || !a.byDistance())
					return null;
				AlarmLocation at = new AlarmLocation();
				at.read(Engine.map(args[0]));
				a.left = LocationCommands.metres(a.stop(), new double[] {at.latitude, at.longitude});
				if (a.reached == 0 && a.left <= METRES[a.distanceIndex])
					a.reached = Engine.now();
				set(a);
				return null;
			}
			case "Delete":
				set(null);
				return null;
		}
		return null;
	}
}
