/*
 * Serializable tree node for TagMatch. The four values are fixed at construction, while the
 * children list starts empty and is filled through getChildren. A tree of these nodes can only be
 * written out if every child added is itself serializable, because ArrayList serializes its
 * elements.
 */
package de.zalronix.contex.impl.extag;

import de.zalronix.contex.interfaces.extag.TagMatch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A serializable {@link TagMatch}: a tag with its value and the tags found below it.
 */
public class TagMatchNode implements TagMatch, Serializable {

	private static final long serialVersionUID = 1L;

	private final String identifier;
	private final String caption;
	private final String tagValue;
	private final boolean visible;
	private final ArrayList<TagMatch> children = new ArrayList<TagMatch>();

	public TagMatchNode(String identifier, String caption, String tagValue, boolean visible) {
		this.identifier = identifier;
		this.caption = caption;
		this.tagValue = tagValue;
		this.visible = visible;
	}

	/**
	 * @return the children, to add to
	 */
	public List<TagMatch> getChildren() {
		// Returns the live list that children() also iterates, so additions show up in later
		// iterations.
		return children;
	}

	@Override
	public Iterator<TagMatch> children() {
		return children.iterator();
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public String getCaption() {
		return caption;
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}

	@Override
	public String getTagValue() {
		return tagValue;
	}
}
