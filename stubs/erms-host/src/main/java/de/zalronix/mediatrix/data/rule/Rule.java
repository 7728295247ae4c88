/*
 * Stand-in for the ERMS host's business rule, which is not available here: a rule names the class
 * that implements it.
 */
package de.zalronix.mediatrix.data.rule;

import java.io.Serializable;

public class Rule implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String className;

	public Rule(String className) {
		this.className = className;
	}

	public String getClassName() {
		return className;
	}
}
