/*
 * Describes a trip between two locations in a named database. Only the name, the two locations,
 * the realtime flag and the segment index are serialized. getDatabase creates the Database on
 * first use, and getQuery builds the Query through it the same way.
 */
package com.pelvilio.tripview;

import com.pelvilio.tdb.Database;
import com.pelvilio.tdb.Query;

import java.io.Serializable;
import java.util.Collections;

/**
 * One journey of a Route: from one location to another of a timetable database. The database is
 * opened and the query built on first use, so both are rebuilt the same after the journey has been
 * carried in an Intent.
 */
public class Journey implements Serializable {
	private final String databaseName;
	private final int srcLocation, dstLocation;
	private final boolean realtime;
	/**
	 * Package-private and never set here, so it stays 0 unless code in this package assigns it.
	 */
	int segmentIndex;
	private transient Database database;
	private transient Query query;

	public Journey(String databaseName, int srcLocation, int dstLocation, boolean realtime) {
		this.databaseName = databaseName;
		this.srcLocation = srcLocation;
		this.dstLocation = dstLocation;
		this.realtime = realtime;
	}

	public Database getDatabase() {
		// Once opened, the database is cached; a deserialized copy starts with null here and opens
		// its own.
		if (database == null) {
			database = new Database();
			database.open(null, databaseName);
			database.setName(databaseName);
		}
		return database;
	}

	/**
	 * Every service that calls at the source, including those that don't reach the destination.
	 */
	public Query getQuery() {
		if (query == null)
			query = getDatabase().createQuery(srcLocation, dstLocation, null, Query.FlagAllServices);
		return query;
	}

	public boolean hasRealtime() {
		return realtime;
	}

	/**
	 * Same value as hasRealtime.
	 */
	public boolean hasRealTime() {
		return realtime;
	}

	/**
	 * A journey is always a query between two locations here.
	 */
	public boolean isFixedStop() {
		return false;
	}

	public Iterable<Journey> getLinkedJourneys() {
		return Collections.emptyList();
	}

	public int getSegmentIndex() {
		return segmentIndex;
	}

	public int getStopLocation() {
		return srcLocation;
	}
}
