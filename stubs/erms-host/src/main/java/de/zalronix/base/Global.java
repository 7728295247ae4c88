/*
 * Stand-in for the ERMS host's global configuration, which is not available here. The
 * configuration is the file mediatrix.properties in the config dir: the dir given by -config
 * (changePathToConfig), else the system property mediatrix.config, else the working dir.
 */
package de.zalronix.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Global {

	public static final String CONFIG_FILE = "mediatrix.properties";

	private static String configPath = System.getProperty("mediatrix.config", ".");

	private static Properties config;

	public static synchronized void changePathToConfig(String path) {
		configPath = path;
		config = null;
	}

	/**
	 * @return the configuration, empty if the config dir has no configuration file
	 */
	public static synchronized Properties getConfig() {
		if (config == null) {
			config = new Properties();
			File file = new File(configPath, CONFIG_FILE);
			if (file.isFile()) {
				try (InputStream in = new FileInputStream(file)) {
					config.load(in);
				} catch (IOException e) {
					throw new IllegalStateException("Cannot read " + file, e);
				}
			}
		}
		return config;
	}

	public static String getProperty(String key, String defaultValue) {
		return getConfig().getProperty(key, defaultValue);
	}
}
