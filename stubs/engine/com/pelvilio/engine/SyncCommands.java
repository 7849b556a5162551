/*
 * Stand-in for the native "tv" engine: the Sync_* commands. The Dropbox store is a sign-in service
 * that is not rebuilt: the engine keeps the linked token (in memory, so the app links a saved one
 * again at start) and the time of the last sync; a sync ends on the next turn of the main looper.
 */
package com.pelvilio.engine;

import android.os.Handler;
import android.os.Looper;

import com.pelvilio.tv.FlagText;
import com.pelvilio.tv.Screen;

import java.text.SimpleDateFormat;
import java.util.Date;

class SyncCommands implements Engine.Handler {
	static String token;
	static boolean syncing;
	static long lastSync;

	static void reset() {
		token = null;
		syncing = false;
		lastSync = 0;
	}

	static FlagText status() {
		FlagText f = new FlagText();
		f.flagOne = token != null;
		f.flagTwo = syncing;
		f.text = token == null ? "Not linked to Dropbox"
				: lastSync == 0 ? "Linked to Dropbox, not yet synced"
				: "Last synced " + new SimpleDateFormat("d/M/yyyy HH:mm").format(new Date(lastSync));
		return f;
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
				Engine.push(Screen.Sync, 0);
				return null;
			case "Sync":
				if (token != null && !syncing) {
					syncing = true;
					new Handler(Looper.getMainLooper()).post(() -> {
						if (!syncing)
							return;
						syncing = false;
						lastSync = Engine.now();
						Engine.push(Screen.Sync, 0);
					});
				}
				return null;
		}
		return null;
	}
}
