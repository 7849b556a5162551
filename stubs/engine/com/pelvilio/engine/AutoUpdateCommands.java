/*
 * Stand-in for the native "tv" engine: the AutoUpdate_* commands. No timetable update is offered
 * yet: the status is that of an up-to-date timetable.
 */
package com.pelvilio.engine;

import com.pelvilio.tv.DownloadState;
import com.pelvilio.tv.StateTimes;

class AutoUpdateCommands implements Engine.Handler {
	@Override
	public Object handle(Engine.Ctl ctl, String action, Object[] args) {
		if (action.equals("GetStatus")) {
			StateTimes st = new StateTimes();
			st.state = DownloadState.Success;
			return st.write();
		}
		return null;
	}
}
