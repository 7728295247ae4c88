package de.zalronix.contex.interfaces.extag;

import java.util.Iterator;

/**
 * A tag found in a text: a node of a tree whose children are the tags found below it.
 */
public interface TagMatch {

	/**
	 * Direct children only. Walking the whole tree means recursing into each child.
	 */
	Iterator<TagMatch> children();

	boolean isVisible();

	String getCaption();

	String getIdentifier();

	String getTagValue();
}
