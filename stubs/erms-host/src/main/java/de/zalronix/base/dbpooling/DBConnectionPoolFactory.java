/*
 * Stand-in for the ERMS host's connection pool, which is not available here: connections to the
 * ERMS database named in the host configuration (Global: dbappendix, dbhost, dbport, dbname,
 * dbuser, dbpassword, as in mediatrix.properties), opened on demand and closed on release.
 */
package de.zalronix.base.dbpooling;

import de.zalronix.base.Global;
import de.zalronix.dao.dbutil.DBInitBuilder;
import de.zalronix.mediatrix.api.interfaces.IConnectionPool;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DBConnectionPoolFactory {

	private static final IConnectionPool POOL = new IConnectionPool() {

		@Override
		public Connection getCon() throws SQLException {
			try {
				DBInitBuilder db = new DBInitBuilder(Global.getProperty("dbappendix", null));
				String url = db.getDatabaseURL(Global.getProperty("dbhost", ""), Global.getProperty("dbport", ""), Global.getProperty("dbname", ""));
				return DriverManager.getConnection(url, Global.getProperty("dbuser", ""), Global.getProperty("dbpassword", ""));
			} catch (IOException e) {
				throw new SQLException("The ERMS database is not configured", e);
			}
		}

		@Override
		public void releaseCon(Connection con) throws SQLException {
			con.close();
		}
	};

	public static IConnectionPool getPool() {
		return POOL;
	}
}
