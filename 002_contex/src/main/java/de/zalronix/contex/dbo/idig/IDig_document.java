package de.zalronix.contex.dbo.idig;

import java.io.Serializable;

/**
 * A document of the index: its URI and text as analyzed from the raw document, and the title,
 * keywords, token and creation time the data source sets.
 */
public class IDig_document implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * commitDocument replaces an index entry with the same URI, so uri identifies the document in
	 * the index.
	 */
	private String uri;
	private String contenttype;
	private String content;
	private String title;
	private String keywords;
	private String token;
	/**
	 * A primitive that stays 0 until the data source sets it. The other fields stay null until
	 * set.
	 */
	private long created;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getContenttype() {
		return contenttype;
	}

	public void setContenttype(String contenttype) {
		this.contenttype = contenttype;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}
}
