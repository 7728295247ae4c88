/*
 * Stand-in for the ERMS host's subproject (a queue of a project), which is not available here.
 */
package de.zalronix.mediatrix.data;

import de.zalronix.mediatrix.api.interfaces.IErpsData;

public class Subproject implements IErpsData {

	private static final long serialVersionUID = 1L;

	private final int id;
	private final int projectId;

	public Subproject(int id, int projectId) {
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
