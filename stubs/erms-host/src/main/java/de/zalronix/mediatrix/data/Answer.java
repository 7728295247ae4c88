/*
 * Stand-in for the ERMS host's answer to a question, which is not available here.
 */
package de.zalronix.mediatrix.data;

import de.zalronix.mediatrix.api.interfaces.IErpsData;

public class Answer implements IErpsData {

	private static final long serialVersionUID = 1L;

	private final int id;
	private final int questionId;

	public Answer(int id, int questionId) {
		this.id = id;
		this.questionId = questionId;
	}

	public int getId() {
		return id;
	}

	public int getQuestionId() {
		return questionId;
	}

	@Override
	public String toString() {
		return "Answer[" + id + ", question " + questionId + "]";
	}
}
