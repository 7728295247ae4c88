/*
 * Stand-in for the ERMS host's connection pool interface, which is not available here.
 */
package de.zalronix.mediatrix.api.interfaces;

import java.sql.Connection;
import java.sql.SQLException;

public interface IConnectionPool {

	Connection getCon() throws SQLException;

	void releaseCon(Connection con) throws SQLException;
}
