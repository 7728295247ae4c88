package de.zalronix.contex.interfaces.idig;

import de.zalronix.contex.data.idig.RawDocumentBag;
import de.zalronix.contex.dbo.idig.IDig_document;
import de.zalronix.contex.exceptions.idig.IDigDataSourceException;

/**
 * The crawler's side of a collect run: turns raw documents into index documents and commits them.
 */
public interface IDigDataSourceListener {

	/**
	 * Builds the index document for a raw document; the caller may fill in title, keywords etc.
	 * before committing it.
	 */
	IDig_document analyzeData(RawDocumentBag bag) throws IDigDataSourceException;

	/**
	 * Puts the document into the index, replacing one with the same URI.
	 */
	void commitDocument(IDig_document document) throws IDigDataSourceException;
}
