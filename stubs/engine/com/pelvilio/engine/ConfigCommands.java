/*
 * Stand-in for the native "tv" engine: the Config_* key/value store, kept in config.json.
 */
package com.pelvilio.engine;

class ConfigCommands implements Engine.Handler {
	@Override
	public Object handle(Engine.Ctl ctl, String action, Object[] args) {
		switch (action) {
			case "Get":
				return Engine.config.get((String) args[0]);
			case "Set":
				Engine.config.put((String) args[0], args[1]);
				Engine.saveConfig();
				return null;
			case "Delete":
				if (Engine.config.remove((String) args[0]) != null)
					Engine.saveConfig();
				return null;
		}
		return null;
	}
}
