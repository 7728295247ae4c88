package de.zalronix.contex.dbo.adminstration;

import java.io.Serializable;

/**
 * A category set (subcat) of a master in the Contex database (table contex_subcat).
 */
public class Contex_subcat implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive, so an unset subcat reads id 0.
	 */
	private long id;
	private String name;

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

	@Override
	public String toString() {
		// For example, id 5 and name "y" give Contex_subcat[5, y].
		return "Contex_subcat[" + id + ", " + name + "]";
	}
}
