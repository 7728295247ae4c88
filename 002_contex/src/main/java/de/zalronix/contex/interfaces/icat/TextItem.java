/*
 * Mutable, serializable bean for one training text that an ICatPreparator returns from getItems
 * for a category path. Strings never set stay null, and textid and type stay 0.
 */
package de.zalronix.contex.interfaces.icat;

import java.io.Serializable;

/**
 * One training text a preparation hands the category trainer.
 */
public class TextItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String subject;
	private String body;
	private int textid;
	private int type;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getTextid() {
		return textid;
	}

	public void setTextid(int textid) {
		this.textid = textid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
