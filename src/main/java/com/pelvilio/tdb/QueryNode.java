/*
 * Java view of one service in a Query: native methods read its times, delays, run details and stop
 * list, while the public imp field is the only value stored in Java.
 */
package com.pelvilio.tdb;

public class QueryNode
{
	/**
	 * Bits for getServiceFlags; RealTimeTransposition sets ServiceFlagAirCon on the same kind of
	 * value.
	 */
	public final static int ServiceFlagAccessible = 0x02;
	public final static int ServiceFlagAirCon = 0x04;
	public final static int ServiceFlagTransposition = 0x08;
	// Non-native members:
	public long imp;

	public long getImp() {
		return imp;
	}
	public native int getIndex();
	public native int getDelayIndex();
	public native String getRunNumber();
	public native char getSetType();
	public native int getServiceFlags();
	public native int getNumCars();
	public native String getShape();
	public native int getLineDir();
	public native int getSrcDelay();
	public native int getSrcTime();
	public native int getDstTime();
	public native int getDelayForIndex(int index);
	public native long getService();
	public native int getStartIndex();
	public native int getEndIndex();
	public native int getSrcIndex();
	public native int getDstIndex();
	public native boolean isReplacement();
	public native boolean hasDelays();
	
	public native int getStopCount();
	public native int getStopLocation(int index);
	public native int getStopTime(int index);
	public native int getStopFlags(int index);
	
	// the abbrev of the stop at the given index of this node
	public String getAbbrevForStop(Database db, int index) {
		// Resolves the stop index to a location through getStopLocation, then asks the given
		// Database for that location's abbreviation.
		return db.getLocationAbbrev(getStopLocation(index));
	}
	
	/**
	 * True when the other node is the same service and starts exactly when this one ends, e.g.
	 * both service 42, this ending and the other starting at 540.
	 */
	public boolean hasConnectingNode(QueryNode node) {
		return getDstTime() == node.getSrcTime() && getService() == node.getService();
	}
}
