/*
 * One stop of a transposed service: the location index resolved from its stop id, the parsed time
 * and the integer flags from the stops string.
 */
package com.pelvilio.tdb;

public class RealTimeStopInfo
{
	private int m_location;
	private int m_time;
	private int m_flags;
	
	public RealTimeStopInfo(int location, int time, int flags) {
		super();
		this.m_location = location;
		this.m_time = time;
		this.m_flags = flags;
	}

	public int getFlags() { return m_flags; }
	public int getLocation() { return m_location; }
	public int getTime() { return m_time; }
}
