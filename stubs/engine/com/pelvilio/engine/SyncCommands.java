/*
 * Stand-in for the native "tv" engine: the Sync_* commands. The Dropbox store is a sign-in service
 * that is not rebuilt, and the store of the linked account can't be had here: it stands in as a
 * folder on this machine, named by config "syncFolder", where a sync writes the saved trips and
 * folders in the form of trips.json and takes in those found there that this device does not have
 * yet. The engine keeps the linked token in memory (the app links a saved one again at start) and
 * the time of the last sync in config; a sync ends on the next turn of the main looper.
 */
package com.pelvilio.engine;

import android.os.Handler;
import android.os.Looper;

import com.pelvilio.tv.FlagText;
import com.pelvilio.tv.Screen;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

class SyncCommands implements Engine.Handler {
	static String token;
	static boolean syncing;
	/** Why the last sync failed; null when it worked. */
	static String failure;

	static void reset() {
		token = null;
		syncing = false;
		failure = null;
	}

	static FlagText status() {
		Object lastSync = Engine.config.get("lastSync");
		FlagText f = new FlagText();
		f.flagOne = token != null;
		f.flagTwo = syncing;
		f.text = token == null ? "Not linked to Dropbox"
				: failure != null ? "Sync failed: " + failure
				: lastSync == null ? "Linked to Dropbox, not yet synced"
				: "Last synced " + new SimpleDateFormat("d/M/yyyy HH:mm").format(new Date(((Number) lastSync).longValue()));
		return f;
	}

	/** Takes in the trips and folders of the sync folder that this device does not have, then writes them all there. */
	static void sync() {
		Object folder = Engine.config.get("syncFolder");
		if (folder == null || folder.toString().isEmpty()) {
			failure = "no sync folder set";
			return;
		}
		try {
			File file = new File(folder.toString(), "trips.json");
			for (Object row : Engine.readTrips(file))
				if (row instanceof Engine.Trip) {
					if (Engine.trip(((Engine.Trip) row).id) == null)
						Engine.rows.add(row);
				} else {
					Engine.Folder theirs = (Engine.Folder) row, mine = MainCommands.folder(theirs.id);
					if (mine == null) {
						theirs.trips.removeIf(t -> Engine.trip(t.id) != null);
						Engine.rows.add(theirs);
					} else
						for (Engine.Trip t : theirs.trips)
							if (Engine.trip(t.id) == null)
								mine.trips.add(t);
				}
			Files.write(file.toPath(), Engine.tripsJson().getBytes("UTF-8"));
			failure = null;
			Engine.config.put("lastSync", Engine.now());
			Engine.saveConfig();
			Engine.saveTrips();
		} catch (Exception e) {
			failure = e.toString();
		}
	}

	@Override
	public Object handle(Engine.Ctl ctl, String action, Object[] args) {
		switch (action) {
			case "GetStatus":
				return status().write();
			case "Link":
				token = (String) args[0];
				Engine.push(Screen.Sync, 0);
				return null;
			case "Unlink":
				reset();
				if (Engine.config.remove("lastSync") != null)
					Engine.saveConfig();
				Engine.push(Screen.Sync, 0);
				return null;
			case "Sync":
				if (token != null && !syncing) {
					syncing = true;
					new Handler(Looper.getMainLooper()).post(() -> {
						if (!syncing)
							return;
						syncing = false;
						sync();
						Engine.push(Screen.Main, 0);
						Engine.push(Screen.Sync, 0);
					});
				}
				return null;
		}
		return null;
	}
}
