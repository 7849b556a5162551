/*
 * Wraps the engine's single alarm behind a singleton. Each read or delete opens a short-lived
 * Alarm screen controller, queries it and destroys it. Each listener instead keeps its own started
 * controller, whose pushes are forwarded as onAlarmUpdated. ServiceAlarm answers matchesNode by
 * opening a ServiceDetail controller for the node's service and asking it for the alarm status and
 * the marked timetable row.
 */
package com.pelvilio.tripview;

import com.pelvilio.tdb.Database;
import com.pelvilio.tdb.QueryNode;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.TimetableRow;
import com.pelvilio.tv.Screen;
import com.pelvilio.tv.QueryInfo;
import com.pelvilio.tv.AlarmStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one alarm, as the alarm screens set it, for the timetable screens; tells its listeners
 * when it changes.
 */
public class AlarmManager {
	public interface AlarmListener {
		void onAlarmUpdated();
	}

	/**
	 * The app's alarm; the engine tells on which service it is, through a ServiceDetail controller
	 * of that service.
	 */
	private static class ServiceAlarm implements Alarm {
		/**
		 * Set only as a side effect of a matchesNode call that reaches the row query; until then
		 * getStopType returns 0.
		 */
		private int stopType;

		/**
		 * The service's values hold the journey's stops, so matchesNode tells the journey too.
		 */
		public boolean isForJourney(Journey journey) {
			return true;
		}

		public boolean matchesNode(Database database, QueryNode node) {
			// A service that misses the destination holds no alarm.
			if (node.getDstIndex() < 0)
				return false;
			QueryInfo service = new QueryInfo();
			service.values = TimetableActivity.serviceValues(database, node);
			Controller c = new Controller(Screen.ServiceDetail, service);
			boolean on = c.queryStruct(ApiCommand.ServiceDetail_GetAlarmStatus, AlarmStatus.class).hasAlarm;
			// The timetable row of the stop the alarm is at is marked.
			int page = c.queryInt(ApiCommand.ServiceDetail_GetQueryIndex);
			int src = c.queryInt(ApiCommand.ServiceDetail_GetTimetableSrcIndex, page);
			// 0 when the source row carries the alarm mark, otherwise 1.
			stopType = c.queryStruct(ApiCommand.ServiceDetail_GetTimetableRow, TimetableRow.class, page, src).alarm ? 0 : 1;
			c.destroy();
			return on;
		}

		public int getStopType() {
			return stopType;
		}
	}

	private static final AlarmManager instance = new AlarmManager();
	/** Each listener hears the pushes of its own Alarm controller. */
	private final Map<AlarmListener, Controller> listeners = new HashMap<AlarmListener, Controller>();

	public static AlarmManager getInstance() {
		return instance;
	}

	/**
	 * A fresh controller per call, so nothing is held between queries; the caller gets whatever
	 * the command returns, null included.
	 */
	private static Object query(ApiCommand command) {
		Controller c = new Controller(Screen.Alarm);
		Object result = c.query(command);
		c.destroy();
		return result;
	}

	/**
	 * Null when there is no alarm.
	 */
	public Alarm getAlarm() {
		// Returns a new ServiceAlarm on every call, so two results are never the same object.
		return query(ApiCommand.Alarm_GetViewInfo) == null ? null : new ServiceAlarm();
	}

	/**
	 * Null deletes the alarm; an alarm is set through the alarm screens.
	 */
	public void setAlarm(Alarm alarm) {
		// A non-null alarm is ignored.
		if (alarm == null)
			query(ApiCommand.Alarm_Delete);
	}

	public void addListener(AlarmListener listener) {
		Controller c = new Controller(Screen.Alarm);
		c.setListener((tag, values) -> listener.onAlarmUpdated());
		c.start();
		listeners.put(listener, c);
	}

	/**
	 * Removing a listener that was never added does nothing.
	 */
	public void removeListener(AlarmListener listener) {
		Controller c = listeners.remove(listener);
		if (c != null)
			c.destroy();
	}
}
