/*
 * Stand-in for the native "tv" engine: the About_* commands. The info comes from the app's
 * version, the support page from config "supportUrl" (a server on this machine), and the
 * diagnostics text from the engine's state.
 */
package com.pelvilio.engine;

import android.content.pm.PackageInfo;

import com.pelvilio.tv.AboutInfo;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;

class AboutCommands implements Engine.Handler {

	static PackageInfo app() {
		android.app.Application a = RuntimeEnvironment.getApplication();
		try {
			return a.getPackageManager().getPackageInfo(a.getPackageName(), 0);
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Object handle(Engine.Ctl ctl, String action, Object[] args) {
		switch (action) {
			case "GetInfo": {
				AboutInfo t = new AboutInfo();
				t.versionName = app().versionName;
				t.versionCode = Integer.toString(app().versionCode);
				StringBuilder names = new StringBuilder();
				for (Network.Db db : Network.databases.values())
					names.append(names.length() == 0 ? "" : ", ").append(db.name);
				t.timetables = names.toString();
				t.syncStatus = SyncCommands.status().text;
				Object group = Engine.config.get("testGroup");
				t.testGroup = group == null ? "" : group.toString();
				return t.write();
			}
			case "GetSupportURL": {
				Object url = Engine.config.get("supportUrl");
				return url == null ? "" : url.toString();
			}
			case "GetDiagnostics": {
				StringBuilder s = new StringBuilder();
				s.append("Version: ").append(app().versionName).append(" (").append(app().versionCode).append(")\n");
				for (Network.Db db : Network.databases.values())
					s.append("Timetable: ").append(db.name).append(' ').append(SettingsCommands.timetableDate(db)).append('\n');
				s.append("Saved trips: ").append(Engine.allTrips().size()).append('\n');
				s.append("Sync: ").append(SyncCommands.status().text).append('\n');
				for (Map.Entry<String, Object> e : Engine.config.entrySet())
					if (!e.getKey().equals("dropboxToken"))
						s.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
				return s.toString();
			}
		}
		return null;
	}
}
