/*
 * Native query result over services between two locations, read node by node; the Java side keeps
 * a map from trip id to node index, built from real-time delays.
 */
package com.pelvilio.tdb;

import java.util.HashMap;

public class Query extends TdbObject
{
	public static final int FlagAllServices = 0x01;
	public static final int FlagFilterSlow = 0x02;
	public static final int FlagFilterLoop = 0x04;

	private HashMap<String, Integer> m_tripIdMap;

	public native int getSize();
	public native QueryNode getNode(int index);
	public native int indexForNode(QueryNode node);
	public int indexForStep(GraphStep step) {
		return indexForStepInternal(step.getService(), step.getDepTimeOfWeek());
	}
	private native int indexForStepInternal(long service, long depTimeOfWeek);
	public native int indexForTime(int time, boolean forward);
	
	/**
	 * Native code applies the delays and returns one index per delay in the same order; negative
	 * entries mark delays it could not place and are left out of the map, and a repeated trip id
	 * keeps the last index.
	 */
	public void applyDelays(Database db, RealTimeDelay[] delays) {
		int[] indices = applyDelaysInternal(db, delays);
		m_tripIdMap = new HashMap<String, Integer>();
		for (int i = 0; i < delays.length; i++) {
			if (indices[i] >= 0)
				m_tripIdMap.put(delays[i].getTripId(), indices[i]);
		}
	}
	protected native int[] applyDelaysInternal(Database db, RealTimeDelay[] delays);
	
	/**
	 * Returns -1 before applyDelays, after clearDelays, or for a trip id that was not matched.
	 */
	public int indexForDelay(String tripId) {
		int result = -1;
		if (m_tripIdMap != null && m_tripIdMap.containsKey(tripId))
			result = m_tripIdMap.get(tripId);
		return result;
	}
	public void clearDelays() {
		clearDelaysInternal();
		m_tripIdMap = null;
	}
	protected native void clearDelaysInternal();
}
