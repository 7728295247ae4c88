/*
 * The ERMS host's part for the extension examples (the host itself is not available here): it
 * loads the ERMS sample database (stubs/erms-db) through the host's connection pool, starts the
 * manager server stand-in on the Contex database and exports it on loopback, and runs the
 * masters' crawls into the index stand-in as the Contex crawler would. Configured by the conf dir
 * (-Dityx.conf and -Dmediatrix.config, see README).
 */
package de.zalronix.contex.stubs.example;

import de.zalronix.base.dbpooling.DBConnectionPoolFactory;
import de.zalronix.contex.CXLogger;
import de.zalronix.contex.dbo.adminstration.Contex_master;
import de.zalronix.contex.stubs.server.Crawler;
import de.zalronix.contex.stubs.server.IDigIndex;
import de.zalronix.contex.stubs.server.ManagerServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.RunScript;

public class ErmsHost {

	public static final String NAMESPACE = "contexsearch";

	public final ManagerServer manager;

	public ErmsHost() throws Exception {
		CXLogger.initialize();
		try (Connection con = connect()) {
			for (String script : new String[] { "schema.sql", "data.sql" }) {
				try (Reader in = new FileReader(new File("stubs/erms-db", script))) {
					RunScript.execute(con, in);
				}
			}
		}
		int jgroups = freePort();
		System.setProperty("contex.jgroups.bind.port", String.valueOf(jgroups));
		System.setProperty("contex.jgroups.initial.hosts", "127.0.0.1[" + jgroups + "]");
		manager = new ManagerServer();
		manager.export(freePort());
	}

	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	public Connection connect() throws SQLException {
		return DBConnectionPoolFactory.getPool().getCon();
	}

	/**
	 * @return the ids of the table's rows whose indexed stamp is 0 (to be indexed)
	 */
	public List<Integer> toIndex(String table) throws SQLException {
		List<Integer> out = new ArrayList<Integer>();
		try (Connection con = connect(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("SELECT id FROM " + table + " WHERE indexed = 0 ORDER BY id")) {
			while (rs.next()) {
				out.add(rs.getInt(1));
			}
		}
		return out;
	}

	/**
	 * Runs one crawl of each master's search namespace.
	 */
	public void crawl() throws Exception {
		for (Contex_master m : manager.getMasterList()) {
			new Crawler(manager, IDigIndex.getInstance()).crawl(m.getId(), manager.getIdForIDigNamespaceName(m.getId(), NAMESPACE));
		}
	}
}
