/*
 * Lets callers ask an alarm whether it belongs to a journey and to a query result node, and at
 * which of the journey's two stops it is set.
 */
package com.pelvilio.tripview;

import com.pelvilio.tdb.Database;
import com.pelvilio.tdb.QueryNode;

/**
 * An alarm the AlarmManager holds: on which journey and service it is set, and at which stop.
 */
public interface Alarm {
	boolean isForJourney(Journey journey);

	boolean matchesNode(Database database, QueryNode node);

	/**
	 * 0 for the source stop, otherwise the destination.
	 */
	int getStopType();
}
