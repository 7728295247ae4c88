/*
 * Stand-in for the host's client of the Contex index server, which is not available here: it
 * works on the in-memory IDigIndex stand-in of this JVM.
 */
package de.zalronix.rmicluster;

import de.zalronix.contex.stubs.server.IDigIndex;

public class IDigIndexServerClient {

	/**
	 * Removes the document with the URI from the master's namespace of the index.
	 */
	public void remove(long master, long namespace, String uri) throws Exception {
		IDigIndex.getInstance().remove(master, namespace, uri);
	}
}
