/*
 * Stand-in for the ERMS host's question (an incoming e-mail) of a case, which is not available
 * here.
 */
package de.zalronix.mediatrix.data;

import de.zalronix.mediatrix.api.interfaces.IErpsData;

public class Question implements IErpsData {

	private static final long serialVersionUID = 1L;

	private final int id;
	private final int caseId;

	public Question(int id, int caseId) {
		this.id = id;
		this.caseId = caseId;
	}

	public int getId() {
		return id;
	}

	public int getCaseId() {
		return caseId;
	}

	@Override
	public String toString() {
		return "Question[" + id + ", case " + caseId + "]";
	}
}
