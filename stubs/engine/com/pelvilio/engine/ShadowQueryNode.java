/*
 * Stand-in for the native methods of com.pelvilio.tdb.QueryNode in the missing "tdb" library: one
 * service of a line-dir on one day of the week, over all its stops. Times are minutes of the week.
 * A realtime transposition for today's service of the same line-dir and start time gives the
 * service's cars and air-conditioning, and the flags of the stops it lists (e.g. skipped).
 */
package com.pelvilio.engine;

import com.pelvilio.tdb.Database;
import com.pelvilio.tdb.QueryNode;
import com.pelvilio.tdb.RealTimeDelay;
import com.pelvilio.tdb.RealTimeStopInfo;
import com.pelvilio.tdb.RealTimeTransposition;
import com.pelvilio.tdb.Time;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(QueryNode.class)
public class ShadowQueryNode {
	ShadowDatabase database;
	Network.Service service;
	int day, lineDir, src, dst;
	/** Minutes late per stop, or null before a delay is applied. */
	int[] delays;

	void set(ShadowDatabase database, Network.Service service, int day, int lineDir, int src, int dst) {
		this.database = database;
		this.service = service;
		this.day = day;
		this.lineDir = lineDir;
		this.src = src;
		this.dst = dst;
	}

	int stopCount() {
		return service.lineDir.stops().size();
	}

	int srcTime() {
		return getStopTime(src);
	}

	private RealTimeTransposition transposition() {
		if (day == Time.now() / Time.MinsPerDay)
			for (RealTimeTransposition t : database.transpositions)
				if (t.getLineDir() == lineDir && t.getStartTime() == service.start)
					return t;
		return null;
	}

	@Implementation
	protected int getLineDir() {
		return lineDir;
	}

	@Implementation
	protected int getServiceFlags() {
		RealTimeTransposition t = transposition();
		return t == null ? 0 : t.getServiceFlags();
	}

	@Implementation
	protected int getNumCars() {
		RealTimeTransposition t = transposition();
		return t == null ? 0 : t.getServiceCars();
	}

	@Implementation
	protected int getStartIndex() {
		return 0;
	}

	@Implementation
	protected int getEndIndex() {
		return stopCount() - 1;
	}

	@Implementation
	protected int getSrcIndex() {
		return src;
	}

	@Implementation
	protected int getDstIndex() {
		return dst;
	}

	@Implementation
	protected int getStopLocation(int index) {
		return database.stops.indexOf(service.lineDir.stops().get(index));
	}

	@Implementation
	protected int getStopTime(int index) {
		return day * Time.MinsPerDay + service.timeAt(index);
	}

	@Implementation
	protected int getDstTime() {
		return getStopTime(dst);
	}

	@Implementation
	protected int getDelayForIndex(int index) {
		return delays == null ? RealTimeDelay.DelayUnknown : delays[index];
	}

	/** Departure only at the first stop, arrival only at the last, unless a transposition says otherwise. */
	@Implementation
	protected int getStopFlags(int index) {
		RealTimeTransposition t = transposition();
		if (t != null)
			for (RealTimeStopInfo stop : t.getServiceStops())
				if (stop.getLocation() == getStopLocation(index))
					return stop.getFlags();
		if (index == 0)
			return Database.StopFlagDeparture;
		return index == getEndIndex() ? Database.StopFlagArrival
				: Database.StopFlagArrival | Database.StopFlagDeparture;
	}
}
