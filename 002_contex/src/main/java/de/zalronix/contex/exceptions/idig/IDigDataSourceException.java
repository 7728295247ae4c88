package de.zalronix.contex.exceptions.idig;

/**
 * Thrown when a data source cannot hand its documents to the crawler.
 */
public class IDigDataSourceException extends Exception {

	private static final long serialVersionUID = 1L;

	public IDigDataSourceException(String message) {
		super(message);
	}

	/**
	 * Keeps the failure of the source as cause, so its stack trace reaches the crawler.
	 */
	public IDigDataSourceException(String message, Throwable cause) {
		super(message, cause);
	}
}
