/*
 * Stand-in for the Contex manager server, which is not available here. It keeps masters,
 * subcats, index namespaces, bean crawls, bean preparations and crawl start times in the Contex
 * database (the one DBnt reads, configured by contex.db.url/user/password), so DBnt and
 * getMasterList see the same masters. The crawler and trainer stand-ins read what it holds.
 */
package de.zalronix.contex.stubs.server;

import de.zalronix.contex.dba.DBnt;
import de.zalronix.contex.dba.TransactionException;
import de.zalronix.contex.dbo.adminstration.Contex_master;
import de.zalronix.contex.dbo.adminstration.Contex_subcat;
import de.zalronix.contex.exid.MeCoExId;
import de.zalronix.contex.interfaces.management.IManagedServer;
import de.zalronix.contex.service.CXRmiServiceExporter;
import de.zalronix.contex.service.InfinispanEndpointProvider;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class ManagerServer implements IManagedServer {

	/**
	 * Creates the tables of the Contex database that are missing.
	 */
	public ManagerServer() throws TransactionException {
		runScript("/de/zalronix/contex/dba/contex-schema.sql");
		runScript("/de/zalronix/contex/stubs/server/manager-schema.sql");
	}

	/**
	 * Runs the SQL statements of a classpath resource on the Contex database.
	 */
	public void runScript(String resource) throws TransactionException {
		try (Connection con = DBnt.connect(); Statement st = con.createStatement(); InputStream in = ManagerServer.class.getResourceAsStream(resource)) {
			for (String sql : new Scanner(in, "UTF-8").useDelimiter("\\A").next().replaceAll("--[^\n]*", "").split(";")) {
				if (!sql.trim().isEmpty()) {
					st.execute(sql);
				}
			}
		} catch (Exception e) {
			throw new TransactionException(MeCoExId.MECO0002, "Cannot run " + resource + " on the Contex database", e);
		}
	}

	/**
	 * Publishes this manager where ManagedServerClient looks for it: over RMI on 127.0.0.1 at the
	 * given registry port, its endpoint in the cluster's endpoint cache (the cluster name and the
	 * JGroups settings are the Contex server's).
	 */
	public CXRmiServiceExporter export(int registryPort) throws Exception {
		CXRmiServiceExporter exporter = new CXRmiServiceExporter();
		exporter.setService(this);
		exporter.setServiceInterface(IManagedServer.class);
		exporter.setServiceHost("127.0.0.1");
		exporter.setRegistryPort(registryPort);
		exporter.setHostProvider(new InfinispanEndpointProvider());
		exporter.afterPropertiesSet();
		return exporter;
	}

	private interface Rows<T> {
		T read(ResultSet rs) throws SQLException;
	}

	private <T> T query(String sql, Rows<T> rows, Object... params) throws TransactionException {
		try (Connection con = DBnt.connect(); PreparedStatement ps = prepare(con, sql, params); ResultSet rs = ps.executeQuery()) {
			return rows.read(rs);
		} catch (SQLException e) {
			throw new TransactionException(MeCoExId.MECO0002, sql, e);
		}
	}

	private int update(String sql, Object... params) throws TransactionException {
		try (Connection con = DBnt.connect(); PreparedStatement ps = prepare(con, sql, params)) {
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new TransactionException(MeCoExId.MECO0002, sql, e);
		}
	}

	private static PreparedStatement prepare(Connection con, String sql, Object... params) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	private long id(String what, String sql, Object... params) throws TransactionException {
		Long id = query(sql, rs -> rs.next() ? rs.getLong(1) : null, params);
		if (id == null) {
			throw new TransactionException(MeCoExId.MECO0002, "No " + what);
		}
		return id;
	}

	private List<String> strings(String sql, Object... params) throws TransactionException {
		return query(sql, rs -> {
			List<String> out = new ArrayList<String>();
			while (rs.next()) {
				out.add(rs.getString(1));
			}
			return out;
		}, params);
	}

	@Override
	public List<Contex_master> getMasterList() throws TransactionException {
		return query("SELECT id, name FROM contex_master ORDER BY id", rs -> {
			List<Contex_master> out = new ArrayList<Contex_master>();
			while (rs.next()) {
				Contex_master m = new Contex_master();
				m.setId(rs.getLong(1));
				m.setName(rs.getString(2));
				out.add(m);
			}
			return out;
		});
	}

	@Override
	public synchronized boolean createMaster(String name) throws TransactionException {
		if (!strings("SELECT name FROM contex_master WHERE name = ?", name).isEmpty()) {
			return false;
		}
		return update("INSERT INTO contex_master (name) VALUES (?)", name) == 1;
	}

	@Override
	public long getIdForMasterName(String name) throws TransactionException {
		return id("master " + name, "SELECT id FROM contex_master WHERE name = ?", name);
	}

	@Override
	public void renameMaster(long master, String name) throws TransactionException {
		update("UPDATE contex_master SET name = ? WHERE id = ?", name, master);
	}

	@Override
	public synchronized boolean createSubcat(long master, String name) throws TransactionException {
		if (!strings("SELECT name FROM contex_subcat WHERE master = ? AND name = ?", master, name).isEmpty()) {
			return false;
		}
		return update("INSERT INTO contex_subcat (master, name) VALUES (?, ?)", master, name) == 1;
	}

	@Override
	public List<Contex_subcat> getSubcatList(long master) throws TransactionException {
		return query("SELECT id, name FROM contex_subcat WHERE master = ? ORDER BY id", rs -> {
			List<Contex_subcat> out = new ArrayList<Contex_subcat>();
			while (rs.next()) {
				Contex_subcat s = new Contex_subcat();
				s.setId(rs.getLong(1));
				s.setName(rs.getString(2));
				out.add(s);
			}
			return out;
		}, master);
	}

	@Override
	public void removeICatSubcat(long master, long subcat) throws TransactionException {
		update("DELETE FROM icat_preparation WHERE master = ? AND subcat = ?", master, subcat);
		update("DELETE FROM contex_subcat WHERE master = ? AND id = ?", master, subcat);
	}

	@Override
	public synchronized void createIDigNamespace(long master, String name) throws TransactionException {
		if (strings("SELECT name FROM idig_namespace WHERE master = ? AND name = ?", master, name).isEmpty()) {
			update("INSERT INTO idig_namespace (master, name) VALUES (?, ?)", master, name);
		}
	}

	@Override
	public long getIdForIDigNamespaceName(long master, String name) throws TransactionException {
		return id("namespace " + name, "SELECT id FROM idig_namespace WHERE master = ? AND name = ?", master, name);
	}

	@Override
	public void setBeanPreparationFor(long master, long subcat, String className) throws TransactionException {
		update("MERGE INTO icat_preparation (master, subcat, classname) KEY (master, subcat) VALUES (?, ?, ?)", master, subcat, className);
	}

	@Override
	public void deleteAllBeanCrawls(long master, long namespace) throws TransactionException {
		update("DELETE FROM idig_beancrawl WHERE master = ? AND namespace = ?", master, namespace);
	}

	@Override
	public void createBeanCrawl(long master, long namespace, String className) throws TransactionException {
		update("INSERT INTO idig_beancrawl (master, namespace, classname) VALUES (?, ?, ?)", master, namespace, className);
	}

	@Override
	public void changeDocumentModifierForCrawler(long master, long namespace, String className) throws TransactionException {
		update("UPDATE idig_namespace SET document_modifier = ? WHERE master = ? AND id = ?", className, master, namespace);
	}

	@Override
	public void startIDigCrawlerAt(long master, long namespace, long time) throws TransactionException {
		update("MERGE INTO idig_crawlstart (master, namespace, start_at) KEY (master, namespace) VALUES (?, ?, ?)", master, namespace, time);
	}

	/**
	 * @return the data source classes the crawler runs for the namespace
	 */
	public List<String> getBeanCrawls(long master, long namespace) throws TransactionException {
		return strings("SELECT classname FROM idig_beancrawl WHERE master = ? AND namespace = ? ORDER BY id", master, namespace);
	}

	/**
	 * @return the document modifier class of the namespace, null if none
	 */
	public String getDocumentModifier(long master, long namespace) throws TransactionException {
		List<String> l = strings("SELECT document_modifier FROM idig_namespace WHERE master = ? AND id = ?", master, namespace);
		return l.isEmpty() ? null : l.get(0);
	}

	/**
	 * @return the preparation class of the subcat, null if none
	 */
	public String getBeanPreparation(long master, long subcat) throws TransactionException {
		List<String> l = strings("SELECT classname FROM icat_preparation WHERE master = ? AND subcat = ?", master, subcat);
		return l.isEmpty() ? null : l.get(0);
	}

	/**
	 * @return the time the next crawl of the master's namespace is to start, 0 if none is scheduled
	 */
	public long getCrawlStart(long master, long namespace) throws TransactionException {
		return query("SELECT start_at FROM idig_crawlstart WHERE master = ? AND namespace = ?", rs -> rs.next() ? rs.getLong(1) : 0L, master, namespace);
	}
}
