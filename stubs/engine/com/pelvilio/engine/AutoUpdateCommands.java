/*
 * Stand-in for the native "tv" engine: the AutoUpdate_* commands and the timetable update. The
 * update server is the URL in config "updateUrl" (none: no update is looked for). Once a session,
 * when a screen asks whether an update is available, the engine asks the server with a HEAD
 * request whether it has data newer than the oldest enabled timetable; a 200 answer offers an
 * update of the size its Content-Length gives, which config "autoUpdatePolicy" downloads at once
 * when 2 (Always), or when 1 (Wi-Fi only) and Wi-Fi is up; under 0 (Never) it waits for the
 * Download command. Download fetches it with a GET, counting the data chunks as progress; it
 * succeeds when the status is 200 and every byte that Content-Length announced arrived, which
 * dates the enabled timetables (config "timetable.<db id>", seconds). Anything else (an error
 * status, the server down) ends in Failed. Both requests go through the app's own HttpRequest,
 * and each change of state is pushed to the AutoUpdate controllers.
 */
package com.pelvilio.engine;

import com.pelvilio.tv.DownloadState;
import com.pelvilio.tv.HttpRequest;
import com.pelvilio.tv.Screen;
import com.pelvilio.tv.StateTimes;
import com.pelvilio.tv.UpdateType;
import com.pelvilio.tv.Util;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

class AutoUpdateCommands implements Engine.Handler {
	/** Available once the server offered an update, then Downloading, Failed or Success. */
	static DownloadState state = DownloadState.Success;
	/** Bytes of the update and bytes received. */
	static long total, done;
	private static boolean checked;
	private static long length;
	private static HttpRequest request;

	static void reset() {
		state = DownloadState.Success;
		total = done = 0;
		checked = false;
		request = null;
	}

	/** The answer to Build_GetUpdateAvailable and Trip_GetUpdateAvailable. */
	static boolean updateAvailable() {
		if (!checked && Engine.config.get("updateUrl") != null) {
			checked = true;
			long since = Long.MAX_VALUE;
			for (Network.Db db : TimetableListCommands.enabled())
				since = Math.min(since, SettingsCommands.timetableDate(db));
			fetch("HEAD", "If-Modified-Since",
					DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochSecond(since).atOffset(ZoneOffset.UTC)));
		}
		return state != DownloadState.Success;
	}

	private static void fetch(String method, String header, String value) {
		if (request == null)
			request = Engine.http(new Engine.HttpListener() {
				@Override
				public void header(String name, String value) {
					if (name.equalsIgnoreCase("Content-Length"))
						length = Long.parseLong(value);
				}

				@Override
				public void data(byte[] bytes, int count) {
					done += count;
					Engine.push(Screen.AutoUpdate, 0);
				}

				@Override
				public void completion(int status) {
					if (state != DownloadState.Downloading) {
						if (status != 200)
							return;
						state = DownloadState.Available;
						total = length;
						Engine.push(Screen.Build, 0);
						Engine.push(Screen.Trip, UpdateType.TimetableUpdate.ordinal());
						int policy = ((Number) Engine.config.get("autoUpdatePolicy")).intValue();
						if (policy == 2 || policy == 1 && Util.isWifiUp())
							download();
					} else if (status == 200 && done == length) {
						state = DownloadState.Success;
						for (Network.Db db : TimetableListCommands.enabled())
							Engine.config.put("timetable." + db.id, Engine.now() / 1000);
						Engine.saveConfig();
					} else
						state = DownloadState.Failed;
					Engine.push(Screen.AutoUpdate, 0);
				}
			});
		request.reset();
		length = -1;
		request.addHeader(header, value);
		request.start(method, Engine.config.get("updateUrl").toString(), null, false);
	}

	private static void download() {
		state = DownloadState.Downloading;
		done = 0;
		// Asked for unencoded, so the bytes counted are those Content-Length announces.
		fetch("GET", "Accept-Encoding", "identity");
		Engine.push(Screen.AutoUpdate, 0);
	}

	@Override
	public Object handle(Engine.Ctl ctl, String action, Object[] args) {
		switch (action) {
			case "GetStatus": {
				StateTimes st = new StateTimes();
				st.state = state;
				st.size = total;
				st.downloaded = done;
				return st.write();
			}
			case "Download":
				download();
				return null;
		}
		return null;
	}
}
