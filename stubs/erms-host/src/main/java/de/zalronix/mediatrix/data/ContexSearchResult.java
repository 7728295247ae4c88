/*
 * Stand-in for the ERMS host's hit of a Contex search, which is not available here: the found
 * document's URI, title, summary and token (its description) with the score (0..1).
 */
package de.zalronix.mediatrix.data;

import java.io.Serializable;

public class ContexSearchResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String uri;
	private final String title;
	private final String summary;
	private final String token;
	private final double score;

	public ContexSearchResult(String uri, String title, String summary, String token, double score) {
		this.uri = uri;
		this.title = title;
		this.summary = summary;
		this.token = token;
		this.score = score;
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getToken() {
		return token;
	}

	public double getScore() {
		return score;
	}
}
