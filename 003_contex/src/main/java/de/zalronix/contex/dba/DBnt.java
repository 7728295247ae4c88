package de.zalronix.contex.dba;

import de.zalronix.contex.CXProperties;
import de.zalronix.contex.exid.MeCoExId;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Reads objects of the Contex database. The database is given by the Contex properties
 * {@value #URL}, {@value #USER} and {@value #PASSWORD} (JDBC URL, user, password); its tables
 * are in de/zalronix/contex/dba/contex-schema.sql. An object of class C is read from the table
 * named like C in lower case, each column into the setter of the same name.
 */
public class DBnt {

	/**
	 * These keys are read through CXProperties on every connect, so changed values apply from the
	 * next call.
	 */
	public static final String URL = "contex.db.url";
	public static final String USER = "contex.db.user";
	public static final String PASSWORD = "contex.db.password";

	/**
	 * @return a session that keeps no state: each call opens and closes its own connection
	 */
	public static DBnt stateless() {
		return new DBnt();
	}

	/**
	 * Opens a connection to the Contex database.
	 */
	public static Connection connect() throws SQLException {
		String url = CXProperties.getProperty(URL);
		// A missing URL is reported as an SQLException. User and password default to empty.
		if (url == null) {
			throw new SQLException("The Contex database is not configured (" + URL + ")");
		}
		return DriverManager.getConnection(url, CXProperties.getProperty(USER, ""), CXProperties.getProperty(PASSWORD, ""));
	}

	/**
	 * Reads the first object of the given class whose row matches the SQL condition.
	 * 
	 * @return the object, null if no row matches
	 */
	public <T> T loadFirstObjectWhere(String where, Class<T> type) throws TransactionException {
		// The table is the lower-cased simple class name, for example class User reads table
		// "user". The condition is appended unchanged and must be valid SQL.
		String sql = "SELECT * FROM " + type.getSimpleName().toLowerCase() + " WHERE " + where;
		try (Connection con = connect(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			// Only the first row is used; any further rows are ignored.
			if (!rs.next()) {
				return null;
			}
			// The class needs a public no-argument constructor.
			T object = type.newInstance();
			ResultSetMetaData meta = rs.getMetaData();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				// A column with no matching setter is skipped.
				Method setter = findSetter(type, meta.getColumnLabel(i));
				if (setter != null) {
					Class<?> param = setter.getParameterTypes()[0];
					// long and int setters read through getLong and getInt, so SQL NULL becomes 0.
					// Other types receive getObject as is.
					setter.invoke(object, param == long.class ? rs.getLong(i) : param == int.class ? rs.getInt(i) : rs.getObject(i));
				}
			}
			return object;
		} catch (Exception e) {
			// Any failure, including connection and reflection errors, is wrapped in a
			// TransactionException.
			throw new TransactionException(MeCoExId.MECO0002, "Cannot read " + type.getSimpleName() + " where " + where, e);
		}
	}

	private static Method findSetter(Class<?> type, String column) {
		// Matches "set" plus the column label ignoring case. The first one-parameter method found
		// wins.
		for (Method m : type.getMethods()) {
			if (m.getName().equalsIgnoreCase("set" + column) && m.getParameterTypes().length == 1) {
				return m;
			}
		}
		return null;
	}
}
