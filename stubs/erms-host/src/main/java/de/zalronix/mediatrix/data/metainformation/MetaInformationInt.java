/*
 * Stand-in for the ERMS host's meta information of an e-mail, which is not available here.
 */
package de.zalronix.mediatrix.data.metainformation;

public interface MetaInformationInt {

	void setBinaryContent(byte[] content);

	/**
	 * @return the content read from the binary content
	 */
	Object getContent() throws Exception;
}
