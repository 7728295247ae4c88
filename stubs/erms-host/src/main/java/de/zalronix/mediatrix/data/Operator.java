/*
 * Stand-in for the ERMS host's operator (the logged-in agent), which is not available here: id,
 * the subprojects the operator is responsible for and the permissions granted.
 */
package de.zalronix.mediatrix.data;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Operator implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int id;
	private final List<Subproject> responsibilities;
	private final Set<Permission> permissions;

	public Operator(int id, List<Subproject> responsibilities, Set<Permission> permissions) {
		this.id = id;
		this.responsibilities = responsibilities;
		this.permissions = new HashSet<Permission>(permissions);
	}

	public int getId() {
		return id;
	}

	public List<Subproject> getResponsibilities() {
		return responsibilities;
	}

	public boolean hasPermission(Permission permission) {
		return permissions.contains(permission);
	}
}
