/*
 * Stand-in for the ERMS host's text object (a reusable answer text), which is not available here:
 * two text objects are the same when their ids are.
 */
package de.zalronix.mediatrix.data;

import de.zalronix.mediatrix.api.interfaces.textobjects.ITextObject;

import java.io.Serializable;

public class TextObject implements ITextObject, Serializable {

	private static final long serialVersionUID = 1L;

	private final int id;
	private final String name;
	private final String text;

	public TextObject(int id, String name, String text) {
		this.id = id;
		this.name = name;
		this.text = text;
	}

	public int getId() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TextObject && ((TextObject) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		return "TextObject[" + id + ", " + name + ": " + text + "]";
	}
}
