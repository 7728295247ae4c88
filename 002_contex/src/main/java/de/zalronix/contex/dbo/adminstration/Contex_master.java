package de.zalronix.contex.dbo.adminstration;

import java.io.Serializable;

/**
 * A master of the Contex database (table contex_master): the unit that owns an index and its
 * categories.
 */
public class Contex_master implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive, so a master whose id was never set reads 0.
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
		// For example, id 3 and name "x" give Contex_master[3, x].
		return "Contex_master[" + id + ", " + name + "]";
	}
}
