/*
 * Stand-in for the native "tv" engine: the Sync_* commands. The Dropbox store is a sign-in service
 * that is not rebuilt, and the store of the linked account can't be had here: it stands in as a
 * folder on this machine, named by config "syncFolder", that holds the saved trips and folders in
 * the form of trips.json (see sync()). The engine keeps the linked token in memory (the app links a
 * saved one again at start), and the time of the last sync and the ids synced then in config; a
 * sync ends on the next turn of the main looper.
 */
package com.pelvilio.engine;

import android.os.Handler;
import android.os.Looper;

import com.pelvilio.tv.SyncStatus;
import com.pelvilio.tv.Screen;

import org.json.JSONArray;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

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

	static SyncStatus status() {
		Object lastSync = Engine.config.get("lastSync");
		SyncStatus f = new SyncStatus();
		f.linked = token != null;
		f.syncing = syncing;
		f.text = token == null ? "Not linked to Dropbox"
				: failure != null ? "Sync failed: " + failure
				: lastSync == null ? "Linked to Dropbox, not yet synced"
				: "Last synced " + new SimpleDateFormat("d/M/yyyy HH:mm").format(new Date(((Number) lastSync).longValue()));
		return f;
	}

	/**
	 * Merges this device's trips and folders with the sync folder's. A row that both held after the
	 * last sync and one side no longer has was deleted there, and goes from the other side too. The
	 * folder keeps its rows and takes this device's kept ones; only under Lite Plus does this device
	 * take in the rows it lacks, as a saved-until time belongs to the device whose video earned it.
	 */
	static void sync() {
		Object folder = Engine.config.get("syncFolder");
		if (folder == null || folder.toString().isEmpty()) {
			failure = "no sync folder set";
			return;
		}
		try {
			File file = new File(folder.toString(), "trips.json");
			List<Object> store = Engine.readTrips(file, true);
			Set<String> synced = new HashSet<>(), mine = ids(Engine.rows), theirs = ids(store);
			JSONArray last = (JSONArray) Engine.config.get("syncedIds");
			for (int i = 0; last != null && i < last.length(); i++)
				synced.add(last.getString(i));
			drop(store, id -> synced.contains(id) && !mine.contains(id));
			drop(Engine.rows, id -> synced.contains(id) && !theirs.contains(id));
			List<Object> written = new ArrayList<>();
			for (Object row : Engine.rows)
				merge(written, row, Engine::keeps);
			for (Object row : store)
				merge(written, row, t -> true);
			if (Engine.configFlag("litePlus"))
				for (Object row : store)
					merge(Engine.rows, row, t -> true);
			Files.write(file.toPath(), Engine.tripsJson(written, t -> true).getBytes("UTF-8"));
			Set<String> both = ids(written);
			both.retainAll(ids(Engine.rows));
			Engine.config.put("syncedIds", new JSONArray(both));
			failure = null;
			Engine.config.put("lastSync", Engine.now());
			Engine.saveConfig();
			Engine.saveTrips();
		} catch (Exception e) {
			failure = e.toString();
		}
	}

	private static String id(Object row) {
		return row instanceof Engine.Trip ? ((Engine.Trip) row).id : ((Engine.Folder) row).id;
	}

	/** The ids of the rows and of the trips in their folders. */
	private static Set<String> ids(List<Object> rows) {
		Set<String> s = new HashSet<>();
		for (Object r : rows) {
			s.add(id(r));
			if (r instanceof Engine.Folder)
				for (Engine.Trip t : ((Engine.Folder) r).trips)
					s.add(t.id);
		}
		return s;
	}

	/** Removes the rows, and the trips in folders, whose ids are gone. */
	private static void drop(List<Object> rows, Predicate<String> gone) {
		rows.removeIf(r -> gone.test(id(r)));
		for (Object r : rows)
			if (r instanceof Engine.Folder)
				((Engine.Folder) r).trips.removeIf(t -> gone.test(t.id));
	}

	/** Adds to the rows a trip that they lack and take allows, or a folder with such of its trips. */
	private static void merge(List<Object> into, Object row, Predicate<Engine.Trip> take) {
		Set<String> have = ids(into);
		if (row instanceof Engine.Trip) {
			if (!have.contains(id(row)) && take.test((Engine.Trip) row))
				into.add(row);
			return;
		}
		Engine.Folder f = (Engine.Folder) row, same = null;
		for (Object r : into)
			if (id(r).equals(f.id))
				same = (Engine.Folder) r;
		if (same == null) {
			same = new Engine.Folder();
			same.id = f.id;
			same.name = f.name;
			into.add(same);
		}
		for (Engine.Trip t : f.trips)
			if (!have.contains(t.id) && take.test(t))
				same.trips.add(t);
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
				if (Engine.config.remove("lastSync") != null | Engine.config.remove("syncedIds") != null)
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
