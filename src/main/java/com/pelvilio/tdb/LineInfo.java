package com.pelvilio.tdb;

public class LineInfo
{
	// lineDir combines a line and a direction.
	// Use LineDir to translate it into these.
	
	private int m_lineDir, m_count, m_avgTime;
	
	/**
	 * count and avgTime are passed through unchanged and not checked.
	 */
	public LineInfo(int lineDir, int count, int avgTime) {
		m_lineDir = lineDir;
		m_count = count;
		m_avgTime = avgTime;
	}
	
	public int getAvgTime() {
		return m_avgTime;
	}
	
	public int getCount() {
		return m_count;
	}
	
	/**
	 * Same decoding as LineDir.toDir and LineDir.toLine.
	 */
	public int getDirection() {
		return m_lineDir & 1;
	}
	
	public int getLine() {
		return m_lineDir >> 1;
	}
	
	public int getLineDir() {
		return m_lineDir;
	}
	
};
