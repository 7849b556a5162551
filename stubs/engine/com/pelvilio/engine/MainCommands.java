/*
 * Stand-in for the native "tv" engine: the Main_* commands over the saved trips and folders of the
 * top level (groupId "" or none) or of one folder. A move or a delete pushes to the Main
 * controllers.
 */
package com.pelvilio.engine;

import com.pelvilio.tv.FolderInfo;
import com.pelvilio.tv.IndexRecord;
import com.pelvilio.tv.ItemGroupKind;
import com.pelvilio.tv.Screen;
import com.pelvilio.tv.TripDetails;

import java.util.ArrayList;
import java.util.List;

class MainCommands implements Engine.Handler {

	static Engine.Folder folder(String id) {
		for (Object r : Engine.rows)
			if (r instanceof Engine.Folder && ((Engine.Folder) r).id.equals(id))
				return (Engine.Folder) r;
		return null;
	}

	@Override
	public boolean accepts(Engine.Ctl ctl) {
		String group = ctl.param("groupId");
		return group.isEmpty() || folder(group) != null;
	}

	/** The rows the controller lists: the top level, or the trips of its folder. */
	@SuppressWarnings("unchecked")
	static List<Object> rows(Engine.Ctl ctl) {
		String group = ctl == null ? "" : ctl.param("groupId");
		if (group.isEmpty())
			return Engine.rows;
		Engine.Folder f = folder(group);
		return f == null ? new ArrayList<>() : (List<Object>) (List<?>) f.trips;
	}

	static TripDetails tripDetails(Engine.Trip trip) {
		TripDetails d = new TripDetails();
		d.group = ItemGroupKind.Trip;
		d.id = trip.id;
		Engine.Leg first = trip.first(), last = trip.last();
		List<Network.LineDir> lines = new ArrayList<>();
		for (Engine.Leg part : first.route.isEmpty() ? List.of(first) : first.route)
			lines.addAll(part.serving());
		d.colour = lines.isEmpty() ? Network.db(first.db).colour : lines.get(0).line.colour;
		d.origin = trip.srcName.isEmpty() ? first.srcStop().name : trip.srcName;
		d.destination = trip.dstName.isEmpty() ? last.dstStop().name : trip.dstName;
		d.originStreet = first.srcStop().street;
		StringBuilder s = new StringBuilder();
		for (Network.LineDir ld : lines)
			s.append(s.length() == 0 ? "" : ", ").append(ld.line.id);
		d.lines = s.toString();
		d.hasAlarm = AlarmCommands.onTrip(trip);
		return d;
	}

	@Override
	public Object handle(Engine.Ctl ctl, String action, Object[] args) {
		List<Object> rows = rows(ctl);
		switch (action) {
			case "GetRowCount":
				return rows.size();
			case "GetRow": {
				Object row = rows.get(((Number) args[0]).intValue());
				if (row instanceof Engine.Trip)
					return tripDetails((Engine.Trip) row).write();
				Engine.Folder f = (Engine.Folder) row;
				FolderInfo b = new FolderInfo();
				b.group = ItemGroupKind.Group;
				b.id = f.id;
				b.name = f.name;
				b.count = f.trips.size();
				b.hasAlarm = f.trips.stream().anyMatch(AlarmCommands::onTrip);
				b.entries = new ArrayList<>();
				for (Engine.Trip t : f.trips) {
					IndexRecord e = new IndexRecord();
					e.index = tripDetails(t).colour;
					b.entries.add(e);
				}
				return b.write();
			}
			case "MoveRow":
				rows.add(((Number) args[1]).intValue(), rows.remove(((Number) args[0]).intValue()));
				Engine.push(Screen.Main, 0);
				return null;
			case "DeleteRow": {
				String id = (String) args[0];
				Engine.rows.removeIf(r -> r instanceof Engine.Trip && ((Engine.Trip) r).id.equals(id)
						|| r instanceof Engine.Folder && ((Engine.Folder) r).id.equals(id));
				for (Object r : Engine.rows)
					if (r instanceof Engine.Folder)
						((Engine.Folder) r).trips.removeIf(t -> t.id.equals(id));
				Engine.push(Screen.Main, 0);
				return null;
			}
		}
		return null;
	}
}
