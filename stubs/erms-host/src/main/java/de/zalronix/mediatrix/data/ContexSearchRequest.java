/*
 * Stand-in for the ERMS host's search request sent to its server's Contex search, which is not
 * available here.
 */
package de.zalronix.mediatrix.data;

import java.io.Serializable;

public class ContexSearchRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean linguistic;
	private ContexMaster master;
	private long namespace;
	private int maxresults;
	private String query;
	private String querytype;
	private String searchtype;
	private boolean pages;

	public boolean isLinguistic() {
		return linguistic;
	}

	public void setLinguistic(boolean linguistic) {
		this.linguistic = linguistic;
	}

	public ContexMaster getMaster() {
		return master;
	}

	public void setMaster(ContexMaster master) {
		this.master = master;
	}

	public long getNamespace() {
		return namespace;
	}

	public void setNamespace(long namespace) {
		this.namespace = namespace;
	}

	public int getMaxresults() {
		return maxresults;
	}

	public void setMaxresults(int maxresults) {
		this.maxresults = maxresults;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getQuerytype() {
		return querytype;
	}

	public void setQuerytype(String querytype) {
		this.querytype = querytype;
	}

	public String getSearchtype() {
		return searchtype;
	}

	public void setSearchtype(String searchtype) {
		this.searchtype = searchtype;
	}

	public boolean isPages() {
		return pages;
	}

	public void setPages(boolean pages) {
		this.pages = pages;
	}
}
