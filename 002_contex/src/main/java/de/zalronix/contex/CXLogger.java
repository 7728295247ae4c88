package de.zalronix.contex;

import java.io.File;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.PropertyConfigurator;

/**
 * Sets up the logging of the Contex programs: the log4j configuration found in the conf dir
 * (system property <code>ityx.conf</code>) where one is given, a plain console logging otherwise.
 */
public final class CXLogger {

    static final String LOG_CONFIG = "log4j.properties";

    private CXLogger() {
    }

    public static void initialize() {
        String confDir = System.getProperty("ityx.conf");
        // Without the ityx.conf property there is no file to look for, so the console fallback is
        // used.
        File config = confDir == null ? null : new File(confDir, LOG_CONFIG);
        // A missing file, or a directory named log4j.properties, also falls back to the plain
        // console configuration.
        if (config != null && config.isFile()) {
            PropertyConfigurator.configure(config.getAbsolutePath());
        } else {
            BasicConfigurator.configure();
        }
    }
}
