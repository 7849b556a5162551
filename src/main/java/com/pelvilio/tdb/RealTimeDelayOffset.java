/*
 * One pair from a delay's offsets string: the parsed time and the integer offset that follows it.
 */
package com.pelvilio.tdb;

public class RealTimeDelayOffset
{
	private int m_time;
	private int m_offset;
	
	public RealTimeDelayOffset(int time, int offset) {
		m_time = time;
		m_offset = offset;
	}
	
	public int getOffset() { return m_offset; }
	public int getTime() { return m_time; }
}
