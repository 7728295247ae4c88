/*
 * Stand-in for the ERMS host's view of a Contex master, which is not available here: id, name,
 * the project it belongs to and its index namespaces (id -> name).
 */
package de.zalronix.mediatrix.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ContexMaster implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private int projectId;
	private Map<Long, String> namespaces = new HashMap<Long, String>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public Map<Long, String> getNamespaces() {
		return namespaces;
	}

	public void setNamespaces(Map<Long, String> namespaces) {
		this.namespaces = namespaces;
	}

	@Override
	public String toString() {
		return name;
	}
}
