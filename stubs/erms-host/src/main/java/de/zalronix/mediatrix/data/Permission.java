/*
 * Stand-in for the ERMS host's permission of an operator, which is not available here: a right
 * by name, granted or not, on a subproject.
 */
package de.zalronix.mediatrix.data;

import java.io.Serializable;

public class Permission implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final boolean granted;
	private final int subprojectId;

	public Permission(String name, boolean granted, int subprojectId) {
		this.name = name;
		this.granted = granted;
		this.subprojectId = subprojectId;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Permission)) {
			return false;
		}
		Permission p = (Permission) o;
		return name.equals(p.name) && granted == p.granted && subprojectId == p.subprojectId;
	}

	@Override
	public int hashCode() {
		return name.hashCode() * 31 + subprojectId;
	}
}
