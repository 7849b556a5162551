package com.pelvilio.tripview;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the one alarm of the timetable screens and tells its listeners when it changes.
 */
public class AlarmManager {
	public interface AlarmListener {
		void onAlarmUpdated();
	}

	private static final AlarmManager instance = new AlarmManager();
	private final List<AlarmListener> listeners = new ArrayList<AlarmListener>();
	private Alarm alarm;

	public static AlarmManager getInstance() {
		return instance;
	}

	/**
	 * Null when there is no alarm.
	 */
	public Alarm getAlarm() {
		return alarm;
	}

	public void setAlarm(Alarm alarm) {
		this.alarm = alarm;
		for (AlarmListener listener : new ArrayList<AlarmListener>(listeners))
			listener.onAlarmUpdated();
	}

	public void addListener(AlarmListener listener) {
		listeners.add(listener);
	}

	public void removeListener(AlarmListener listener) {
		listeners.remove(listener);
	}
}
