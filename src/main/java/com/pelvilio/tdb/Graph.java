/*
 * Native routing graph, built by Database.createGraph, whose search returns one GraphPath and
 * searchRange several across a start-to-end time window.
 */
package com.pelvilio.tdb;

public class Graph extends TdbObject
{
	public static final int DefaultConnectionTime = 3;
	
	public static native void setNewRouting(boolean newRouting);

	public native GraphPath search(int srcLoc, int dstLoc, int time, int flags);
	public native GraphPath[] searchRange(int srcLoc, int dstLoc, int startTime, int endTime, int flags);
}
