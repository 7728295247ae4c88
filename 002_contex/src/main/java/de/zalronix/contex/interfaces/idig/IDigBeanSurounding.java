package de.zalronix.contex.interfaces.idig;

/**
 * What the crawler tells a bean data source about the crawl it runs in.
 */
public interface IDigBeanSurounding {

	/**
	 * @return the id of the master being crawled
	 */
	long getMaster();
}
