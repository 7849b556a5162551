package com.pelvilio.tripview;

/**
 * Something that can be filtered by a text string.
 */
public interface Filterable {
	/**
	 * Sets the filter string.
	 */
	void setFilter(String filter);
}
