package de.zalronix.mediatrix.contex;

import de.zalronix.base.Global;
import de.zalronix.contex.CXProperties;
import de.zalronix.contex.dba.DBnt;
import de.zalronix.contex.dbo.idig.IDig_document;
import de.zalronix.contex.erms.db.ErmsTestDatabase;
import de.zalronix.contex.erms.db.SessionFactory;
import de.zalronix.contex.stubs.server.IDigIndex;
import de.zalronix.contex.stubs.server.ManagerServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.persistence.EntityManager;

/**
 * The Contex side of the plug-in's tests: the ERMS sample database (ErmsTestDatabase), a Contex
 * database in an in-memory H2 with the sample masters 100 ("Support") and 200 ("Sales"), the
 * manager server stand-in on it (exported on loopback on demand) and an empty host configuration.
 */
public final class ContexTestServers {

	/**
	 * null until init has run; init sets everything up only once per JVM.
	 */
	private static ManagerServer manager;
	private static boolean exported;

	private ContexTestServers() {
	}

	public static synchronized ManagerServer init() throws Exception {
		if (manager == null) {
			// The ERMS side first; the Contex database gets its own nanoTime-named in-memory H2,
			// kept alive by DB_CLOSE_DELAY=-1.
			ErmsTestDatabase.init();
			CXProperties.setProperty(DBnt.URL, "jdbc:h2:mem:contex" + System.nanoTime() + ";DB_CLOSE_DELAY=-1");
			manager = new ManagerServer();
			manager.runScript("/de/zalronix/contex/stubs/server/contex-data.sql");
			// An empty temporary folder as host configuration.
			Global.changePathToConfig(Files.createTempDirectory("host").toString());
		}
		return manager;
	}

	/** Exports the manager in a one-node cluster, so ManagedServerClient reaches it. */
	public static synchronized void export() throws Exception {
		if (!exported) {
			// Port 0 lets the OS pick; the probe socket is closed before return so the port can be
			// bound again.
			int port = freePort();
			System.setProperty("contex.jgroups.bind.port", String.valueOf(port));
			// The only initial host is this node itself, which makes a one-node cluster.
			System.setProperty("contex.jgroups.initial.hosts", "127.0.0.1[" + port + "]");
			// A random cluster name keeps this node from joining clusters of other test runs.
			CXProperties.setProperty("de.zalronix.service.cluster.name", "test-" + UUID.randomUUID());
			// A second free port, separate from the cluster bind port.
			manager.export(freePort());
			exported = true;
		}
	}

	static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** A new namespace of the master whose crawl runs the data source and the modifier (each may be null). */
	public static long namespace(long master, Class<?> source, Class<?> modifier) throws Exception {
		// nanoTime gives every call a new namespace name for the same master.
		String name = "ns" + System.nanoTime();
		manager.createIDigNamespace(master, name);
		long ns = manager.getIdForIDigNamespaceName(master, name);
		if (source != null) {
			manager.createBeanCrawl(master, ns, source.getName());
		}
		if (modifier != null) {
			manager.changeDocumentModifierForCrawler(master, ns, modifier.getName());
		}
		return ns;
	}

	/** The documents of the master's namespace in the index, by URI. */
	public static Map<String, IDig_document> docs(long master, long ns) {
		// Sorted by URI; if two entries share a URI, the later one wins.
		Map<String, IDig_document> docs = new TreeMap<String, IDig_document>();
		for (IDigIndex.Entry e : IDigIndex.getInstance().getEntries(master, ns)) {
			docs.put(e.document.getUri(), e.document);
		}
		return docs;
	}

	/** Runs SQL statements on the ERMS database. */
	public static void erms(String... sql) {
		// All statements run in one transaction and are committed together.
		EntityManager em = SessionFactory.createEntityManager();
		try {
			em.getTransaction().begin();
			for (String s : sql) {
				em.createNativeQuery(s).executeUpdate();
			}
			em.getTransaction().commit();
		} finally {
			em.close();
		}
	}

	/** The index stamp of a row of the ERMS database. */
	public static long indexed(String table, int id) {
		EntityManager em = SessionFactory.createEntityManager();
		try {
			// getSingleResult throws when no row matches; Number covers whichever integer type the
			// driver returns.
			return ((Number) em.createNativeQuery("select indexed from " + table + " where id = " + id).getSingleResult()).longValue();
		} finally {
			em.close();
		}
	}

	/** What the runnable prints on standard output. */
	public static String out(Runnable run) {
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush on; the old stream is restored even when the runnable throws.
		System.setOut(new PrintStream(bytes, true));
		try {
			run.run();
		} finally {
			System.setOut(old);
		}
		// Decoded with the platform default charset.
		return bytes.toString();
	}
}
