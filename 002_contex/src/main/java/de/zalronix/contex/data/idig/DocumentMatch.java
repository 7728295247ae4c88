/*
 * Immutable, serializable hit of an index query. The constructor keeps the four strings exactly as
 * given, and the getters only read them back.
 */
package de.zalronix.contex.data.idig;

import java.io.Serializable;

/**
 * One hit of a query of the index.
 */
public class DocumentMatch implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String uri;
	private final String uniqueid;
	private final String title;
	private final String keywords;

	/**
	 * Each value is stored as passed, null included, and nothing is checked.
	 */
	public DocumentMatch(String uri, String uniqueid, String title, String keywords) {
		this.uri = uri;
		this.uniqueid = uniqueid;
		this.title = title;
		this.keywords = keywords;
	}

	public String getUri() {
		return uri;
	}

	public String getUniqueid() {
		return uniqueid;
	}

	public String getTitle() {
		return title;
	}

	public String getKeywords() {
		return keywords;
	}
}
