package de.zalronix.contex.interfaces.idig;

import de.zalronix.contex.exceptions.idig.IDigDataSourceException;

/**
 * A data source the crawler runs (a "bean crawl"): it hands its documents to the listener.
 */
public interface IDigBeanDataSource {

	/**
	 * The surrounding tells the source which master is being crawled.
	 */
	void setIDigBeanSurounding(IDigBeanSurounding surrounding);

	/**
	 * Hands the documents of this source to the listener.
	 * 
	 * @return a status code of the data source
	 */
	int collect(IDigDataSourceListener listener) throws IDigDataSourceException;

	void interrupt();

	void configure(long master);

	boolean isConfigurable(long master);

	/**
	 * Two consoles are handed over: this source's own, and the crawler's main one.
	 */
	void setDataSourceConsole(IErrorConsole console);

	void setMainConsole(IErrorConsole console);
}
