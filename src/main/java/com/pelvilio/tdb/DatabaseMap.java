/*
 * Maps each line code to the database holding it, so a real-time route key can find its database;
 * a repeated line code keeps the database added last.
 */
package com.pelvilio.tdb;

import java.util.HashMap;

public class DatabaseMap
{
	private HashMap<String, Database> m_map = new HashMap<String, Database>();

	public void add(Database db) {
		for (int i = 0; i < db.getLineCount(); i++) {
			m_map.put(db.getLineCode(i), db);
		}
	}
	public Database getDatabaseForRoute(String route) {
		Database result = null;
		if (route.length() >= 2) {
			// Drops the last two characters, so "ABCup" looks up "ABC"; keys shorter than two
			// characters return null.
			String lineCode = route.substring(0, route.length()-2);
			result = m_map.get(lineCode);
		}
		return result;
	}
	public void clear() {
		m_map.clear();
	}
}
