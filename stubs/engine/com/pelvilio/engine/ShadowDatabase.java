/*
 * Stand-in for the native methods of com.pelvilio.tdb.Database in the missing "tdb" library, over
 * the same network as the "tv" stand-in: open names a database of network.json; locations are its
 * stops and lines its lines, by index in the file; a line's code is the database id and the line
 * id joined by '_' (so a realtime route key is that code plus "_u" or "_d"), and its abbreviation
 * prefix is the line id (with the direction, the tv stand-in's line-dir id). Queries list the
 * services of the week that call at the source. Transpositions are kept for the query nodes.
 */
package com.pelvilio.engine;

import android.content.Context;

import com.pelvilio.tdb.Database;
import com.pelvilio.tdb.LineDir;
import com.pelvilio.tdb.Query;
import com.pelvilio.tdb.RealTimeTransposition;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

@Implements(Database.class)
public class ShadowDatabase {
	Network.Db db;
	List<Network.Stop> stops;
	RealTimeTransposition[] transpositions = new RealTimeTransposition[0];

	@Implementation
	protected boolean open(Context context, String filename) {
		db = Network.db(filename);
		stops = db == null ? null : new ArrayList<>(db.stops.values());
		return db != null;
	}

	@Implementation
	protected int getType() {
		switch (db.mode) {
			case "bus":
				return Database.TypeBus;
			case "train":
				return Database.TypeTrain;
			case "ferry":
				return Database.TypeFerry;
		}
		return Database.TypeUnknown;
	}

	@Implementation
	protected String getLocationSuburb(int location) {
		return stops.get(location).name;
	}

	/** The platform's number or letter; TDBUtil puts the word for the database type before it. */
	@Implementation
	protected String getLocationPlatform(int location) {
		return stops.get(location).platform.replaceFirst("^\\S+ ", "");
	}

	@Implementation
	protected String getLocationStreet(int location) {
		return stops.get(location).street;
	}

	@Implementation
	protected String getLocationStopId(int location) {
		return stops.get(location).id;
	}

	@Implementation
	protected float getLocationLatitude(int location) {
		return (float) stops.get(location).lat;
	}

	@Implementation
	protected float getLocationLongitude(int location) {
		return (float) stops.get(location).lon;
	}

	@Implementation
	protected int findLocationForStopId(String id) {
		return stops.indexOf(db.stops.get(id));
	}

	@Implementation
	protected int getLineCount() {
		return db.lines.size();
	}

	@Implementation
	protected String getLineCode(int line) {
		return db.id + "_" + db.lines.get(line).id;
	}

	@Implementation
	protected String getLineAbbrevPrefix(int line) {
		return db.lines.get(line).id;
	}

	@Implementation
	protected String getLineDescription(int line) {
		return db.lines.get(line).name;
	}

	@Implementation
	protected int getLineColour(int line) {
		return db.lines.get(line).colour;
	}

	@Implementation
	protected int findLine(String name) {
		for (int i = 0; i < db.lines.size(); i++)
			if (getLineCode(i).equals(name))
				return i;
		return -1;
	}

	Network.LineDir lineDir(int lineDir) {
		return new Network.LineDir(db.lines.get(LineDir.toLine(lineDir)), LineDir.toDir(lineDir));
	}

	@Implementation
	protected int[] findLocationsForLineDir(int lineDir) {
		return lineDir(lineDir).stops().stream().mapToInt(stops::indexOf).toArray();
	}

	@Implementation
	protected Query createQuery(int srcLoc, int dstLoc, int[] allowedTypes, int flags) {
		Query query = new Query();
		((ShadowQuery) Shadow.extract(query)).build(this, stops.get(srcLoc), stops.get(dstLoc),
				(flags & Query.FlagAllServices) != 0);
		return query;
	}

	@Implementation
	protected void applyTranspositions(RealTimeTransposition[] trans) {
		transpositions = trans;
	}
}
