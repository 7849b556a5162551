/*
 * Stand-in for the native "tv" engine: the EditGroup_* commands of the folder editor. The params
 * name the folder ("groupId"); an empty id is a new folder, made on save.
 */
package com.pelvilio.engine;

import com.pelvilio.tv.Screen;

class EditGroupCommands implements Engine.Handler {
	@Override
	public boolean accepts(Engine.Ctl ctl) {
		String id = ctl.param("groupId");
		return id.isEmpty() || MainCommands.folder(id) != null;
	}

	@Override
	public Object handle(Engine.Ctl ctl, String action, Object[] args) {
		Engine.Folder f = MainCommands.folder(ctl.param("groupId"));
		switch (action) {
			case "GetName":
				return (String) ctl.state.getOrDefault("name", f == null ? "" : f.name);
			case "SetName":
				ctl.state.put("name", args[0]);
				return null;
			case "Save":
				if (f == null) {
					f = new Engine.Folder();
					f.id = Engine.newId();
					Engine.rows.add(f);
				}
				f.name = (String) ctl.state.getOrDefault("name", f.name == null ? "" : f.name);
				Engine.push(Screen.Main, 0);
				return null;
		}
		return null;
	}
}
