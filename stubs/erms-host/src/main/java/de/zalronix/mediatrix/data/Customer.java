/*
 * Stand-in for the ERMS host's customer, which is not available here.
 */
package de.zalronix.mediatrix.data;

import de.zalronix.mediatrix.api.interfaces.IErpsData;

public class Customer implements IErpsData {

	private static final long serialVersionUID = 1L;

	private final int id;
	private final String name;

	public Customer(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "Customer[" + id + ", " + name + "]";
	}
}
