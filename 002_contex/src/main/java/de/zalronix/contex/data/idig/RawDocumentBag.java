/*
 * Mutable, serializable bean that a data source fills and hands to
 * IDigDataSourceListener.analyzeData, which builds the index document from it. Fields never set
 * keep Java defaults: null for the strings and payload, 0 for datasourcetype and false for
 * downloaded.
 */
package de.zalronix.contex.data.idig;

import java.io.Serializable;

/**
 * A document as a data source hands it to the crawler, before it is analyzed.
 */
public class RawDocumentBag implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uri;
	private String contenttype;
	private int datasourcetype;
	private boolean downloaded;
	private byte[] binaryPayload;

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

	public int getDatasourcetype() {
		return datasourcetype;
	}

	public void setDatasourcetype(int datasourcetype) {
		this.datasourcetype = datasourcetype;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	/**
	 * Returns the array the setter stored, not a copy, so writing into it changes the bag's
	 * payload.
	 */
	public byte[] getBinaryPayload() {
		return binaryPayload;
	}

	public void setBinaryPayload(byte[] binaryPayload) {
		this.binaryPayload = binaryPayload;
	}
}
