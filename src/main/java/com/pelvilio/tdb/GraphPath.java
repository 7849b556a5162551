/*
 * Wraps the ordered steps of one found route, keeping the given array without copying; getSteps
 * returns that same array.
 */
package com.pelvilio.tdb;

public class GraphPath
{
	private GraphStep[] m_steps;

	public GraphPath(GraphStep[] steps) {
		m_steps = steps;
	}
	
	public GraphStep getFirstStep() {
		// An empty steps array makes both this and getLastStep throw
		// ArrayIndexOutOfBoundsException.
		return m_steps[0];
	}
	
	public GraphStep getLastStep() {
		return m_steps[m_steps.length-1];
	}
	
	public GraphStep[] getSteps() {
		return m_steps;
	}
}
