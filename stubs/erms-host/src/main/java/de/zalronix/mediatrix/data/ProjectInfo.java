/*
 * Stand-in for the ERMS host's short description of a project, which is not available here.
 */
package de.zalronix.mediatrix.data;

import java.io.Serializable;

public class ProjectInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int id;
	private final String name;

	public ProjectInfo(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
