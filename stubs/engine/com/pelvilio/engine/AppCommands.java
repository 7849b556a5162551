/*
 * Stand-in for the native "tv" engine: the App_* commands. Trips are kept across a long pause only
 * in Lite Plus mode, or while a trip's saved-until time has not run out.
 */
package com.pelvilio.engine;

import java.util.Iterator;

class AppCommands implements Engine.Handler {
	@Override
	public Object handle(Engine.Ctl ctl, String action, Object[] args) {
		switch (action) {
			case "CanSaveTrips":
				return Engine.configFlag("litePlus");
			case "Reset":
				long now = Engine.now();
				for (Iterator<Object> i = Engine.rows.iterator(); i.hasNext(); ) {
					Object row = i.next();
					if (row instanceof Engine.Trip && ((Engine.Trip) row).savedUntil <= now)
						i.remove();
					else if (row instanceof Engine.Folder)
						((Engine.Folder) row).trips.removeIf(t -> t.savedUntil <= now);
				}
				return null;
		}
		return null;
	}
}
