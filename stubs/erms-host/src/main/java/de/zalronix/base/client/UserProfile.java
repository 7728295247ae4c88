/*
 * Stand-in for the ERMS client's profile of the logged-in operator, which is not available here:
 * it keeps checks, properties, window locations and sizes for the session (in memory).
 */
package de.zalronix.base.client;

import java.awt.Dimension;
import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

public class UserProfile {

	private static final UserProfile INSTANCE = new UserProfile();

	private final Map<String, Object> values = new HashMap<String, Object>();

	public static UserProfile getUserProfile() {
		return INSTANCE;
	}

	/**
	 * @return the check, 0 if none was set
	 */
	public synchronized int getCheck(String key) {
		Integer check = (Integer) values.get("check." + key);
		return check == null ? 0 : check;
	}

	public synchronized void setCheck(String key, int value) {
		values.put("check." + key, value);
	}

	/**
	 * @return the property, empty if none was put
	 */
	public synchronized String getProperty(String key) {
		String value = (String) values.get("property." + key);
		return value == null ? "" : value;
	}

	public synchronized void putProperty(String key, String value) {
		values.put("property." + key, value);
	}

	/**
	 * @return a copy of the location, (0, 0) if none was set
	 */
	public synchronized Point getLocation(String key) {
		Point p = (Point) values.get("location." + key);
		return p == null ? new Point() : new Point(p);
	}

	public synchronized void setLocation(String key, Point location) {
		values.put("location." + key, new Point(location));
	}

	/**
	 * @return a copy of the size, 0 x 0 if none was set
	 */
	public synchronized Dimension getSize(String key) {
		Dimension d = (Dimension) values.get("size." + key);
		return d == null ? new Dimension() : new Dimension(d);
	}

	public synchronized void setSize(String key, Dimension size) {
		values.put("size." + key, new Dimension(size));
	}
}
