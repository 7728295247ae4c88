package de.zalronix.contex.interfaces.idig;

import de.zalronix.contex.dbo.idig.IDig_document;

/**
 * Hooks of a crawl: the crawler calls init before it starts, modify for each document,
 * close once the data sources are done and closed at the very end.
 */
public interface DocumentModifier {

	void init(long master, long namespace) throws Exception;

	boolean typeOfInterest(String contentType);

	boolean follow(String link);

	boolean downloadLink(String link);

	/**
	 * Called once per document. The returned document is the one the crawler goes on with.
	 */
	IDig_document modify(long documentId, IDig_document document);

	/**
	 * close gets the console to report on. closed comes after it, as the last call.
	 */
	void close(IErrorConsole console);

	void closed();
}
