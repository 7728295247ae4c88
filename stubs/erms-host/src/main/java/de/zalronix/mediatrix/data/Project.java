/*
 * Stand-in for the ERMS host's project, which is not available here: id, name and the Contex
 * subcats kept for it.
 */
package de.zalronix.mediatrix.data;

import de.zalronix.contex.dbo.adminstration.Contex_subcat;
import de.zalronix.mediatrix.api.interfaces.IErpsData;

import java.util.List;

public class Project implements IErpsData {

	private static final long serialVersionUID = 1L;

	private final int id;
	private final String name;
	private List<Contex_subcat> contexSubcats;

	public Project(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<Contex_subcat> getContexSubcats() {
		return contexSubcats;
	}

	public void setContexSubcats(List<Contex_subcat> contexSubcats) {
		this.contexSubcats = contexSubcats;
	}

	@Override
	public String toString() {
		return "Project[" + id + ", " + name + "]";
	}
}
