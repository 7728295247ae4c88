package de.zalronix.dao.dbutil;

import de.zalronix.contex.dba.dialects.SpecialH2Dialect;

import java.io.IOException;

/**
 * Stand-in for the maker's DAO library (not available here): JDBC URL, driver and Hibernate
 * dialect for the database flavour named by the dbappendix setting. Only "h2" is served.
 */
public class DBInitBuilder {

    private final String dbappendix;

    public DBInitBuilder(String dbappendix) throws IOException {
        if (!"h2".equalsIgnoreCase(dbappendix == null ? null : dbappendix.trim())) {
            throw new IOException("Unsupported dbappendix: " + dbappendix);
        }
        this.dbappendix = dbappendix.trim().toLowerCase();
    }

    /**
     * An H2 server URL when a host is given (jdbc:h2:tcp://host[:port]/name), else the embedded
     * database of that name (jdbc:h2:name, for instance ./data/erms or mem:erms).
     */
    public String getDatabaseURL(String host, String port, String name) {
        if (host == null || host.trim().isEmpty()) {
            return "jdbc:" + dbappendix + ":" + name;
        }
        String hostPort = (port == null || port.trim().isEmpty()) ? host.trim() : host.trim() + ":" + port.trim();
        return "jdbc:" + dbappendix + ":tcp://" + hostPort + "/" + name;
    }

    public String getDriver() {
        return "org.h2.Driver";
    }

    public String getDialect() {
        return SpecialH2Dialect.class.getName();
    }
}
