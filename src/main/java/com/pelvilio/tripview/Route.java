/*
 * Holds a fixed list of journeys and numbers each one by its position. A segment path is that
 * position in decimal, and getJourney parses it back.
 */
package com.pelvilio.tripview;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * A trip as the timetable and tracker screens take it: its journeys in order. A journey's segment
 * path is its index in the route.
 */
public class Route implements Serializable {
	private final List<Journey> journeys;

	public Route(Journey... journeys) {
		// Arrays.asList wraps the passed array, so the list has a fixed size.
		this.journeys = Arrays.asList(journeys);
		// Each journey's segmentIndex is overwritten with its position. A journey placed in two
		// routes keeps the index from the last one built.
		for (int i = 0; i < journeys.length; i++)
			journeys[i].segmentIndex = i;
	}

	public Iterable<Journey> getJourneys() {
		return journeys;
	}

	public Journey getJourney(String segmentPath) {
		return journeys.get(Integer.parseInt(segmentPath));
	}

	public String getSegmentPath(Journey journey) {
		// indexOf gives -1 for a journey not in the route, which produces "-1".
		return Integer.toString(journeys.indexOf(journey));
	}
}
