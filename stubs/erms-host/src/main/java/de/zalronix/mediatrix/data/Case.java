/*
 * Stand-in for the ERMS host's case (Vorgang) of a customer, which is not available here.
 */
package de.zalronix.mediatrix.data;

import de.zalronix.mediatrix.api.interfaces.IErpsData;

public class Case implements IErpsData {

	private static final long serialVersionUID = 1L;

	private final int id;
	private final int customerId;

	public Case(int id, int customerId) {
		this.id = id;
		this.customerId = customerId;
	}

	public int getId() {
		return id;
	}

	public int getCustomerId() {
		return customerId;
	}

	@Override
	public String toString() {
		return "Case[" + id + ", customer " + customerId + "]";
	}
}
