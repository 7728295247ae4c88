/*
 * Stand-in for the ERMS host's short description of a subproject, which is not available here.
 */
package de.zalronix.mediatrix.data;

import java.io.Serializable;

public class SubprojectInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int id;
	private final int projectId;

	public SubprojectInfo(int id, int projectId) {
		this.id = id;
		this.projectId = projectId;
	}

	public int getId() {
		return id;
	}

	public int getProjectId() {
		return projectId;
	}
}
