/*
 * Immutable record of one leg of a GraphPath: departure and arrival times of week, the packed
 * line-direction, the service number and the source and destination location indices.
 */
package com.pelvilio.tdb;

public class GraphStep
{
	private int		m_depTimeOfWeek;
	private int 	m_arrTimeOfWeek;
	private int 	m_lineDir;
	private long 	m_service;
	private int 	m_srcLocation;
	private int 	m_dstLocation;

	public GraphStep(int depTimeOfWeek, int arrTimeOfWeek, int lineDir, long service, int srcLocation, int dstLocation) {
		m_depTimeOfWeek = depTimeOfWeek;
		m_arrTimeOfWeek = arrTimeOfWeek;
		m_lineDir = lineDir;
		m_service = service;
		m_srcLocation = srcLocation;
		m_dstLocation = dstLocation;
	}
	
	public int getArrTimeOfWeek() {
		return m_arrTimeOfWeek;
	}

	public int getDepTimeOfWeek() {
		return m_depTimeOfWeek;
	}

	public int getDstLocation() {
		return m_dstLocation;
	}

	public int getLineDir() {
		return m_lineDir;
	}

	/**
	 * Query.indexForStep passes this together with getDepTimeOfWeek to find the matching query
	 * index.
	 */
	public long getService() {
		return m_service;
	}

	public int getSrcLocation() {
		return m_srcLocation;
	}

}
