package de.zalronix.contex.cache;

import de.zalronix.contex.CXProperties;

import java.io.IOException;
import java.util.Set;

import org.infinispan.Cache;
import org.infinispan.configuration.cache.CacheMode;
import org.infinispan.configuration.cache.Configuration;
import org.infinispan.configuration.cache.ConfigurationBuilder;
import org.infinispan.configuration.global.GlobalConfiguration;
import org.infinispan.configuration.global.GlobalConfigurationBuilder;
import org.infinispan.configuration.global.ShutdownHookBehavior;
import org.infinispan.manager.DefaultCacheManager;
import org.infinispan.manager.EmbeddedCacheManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Cache Manager which starts replicated caches in a clustered mode. The cluster name is taken
 * from the configuration or, if missing, derived from the host, port, database and login settings.
 */
public class CXCacheManager {
	
	private static final Logger logger = LoggerFactory
			.getLogger(CXCacheManager.class);
	/**
	 * One process-wide cache manager; created lazily in getInstance and stopped by the shutdown hook.
	 */
	private static CXCacheManager instance;
	private final EmbeddedCacheManager cacheManager;

	private CXCacheManager() throws IOException {

		String host = CXProperties.getProperty("host");
		String port = CXProperties.getProperty("port");
		String database = CXProperties.getProperty("database");
		String user = CXProperties.getProperty("login");

		String clustername = CXProperties.getProperty("de.zalronix.service.cluster.name");
		if (clustername == null || clustername.length() == 0) {
			if (host == null || port == null || database == null || user == null) {
				throw new IllegalArgumentException("No clustername configured! Set the 'de.zalronix.service.cluster.name' property.");
			}
			// Worked example: host "db1", port "5432", database "cx", login "admin" give cluster
			// name "db1:5432/cx/admin", so every node with the same database settings joins one
			// cluster.
			clustername = host + ":" + port + "/" + database + "/" + user;
		}

		logger.info("Starting cache manager. Using cluster name: [{}]", clustername);
		
		
		// The JGroups stack file can be overridden by property; otherwise the bundled jgroups.xml
		// on the classpath is used. The shutdown hook stops the cache manager when the JVM ends, so
		// the member leaves the cluster (by default Infinispan registers none once an MBean server exists).
		GlobalConfiguration globalConfig = GlobalConfigurationBuilder.defaultClusteredBuilder()
				.shutdown().hookBehavior(ShutdownHookBehavior.REGISTER)
				.transport().addProperty("configurationFile", CXProperties.getProperty("contex.infinispan.jgroups.config.file", "de/zalronix/contex/cache/jgroups.xml"))
				.clusterName(clustername).build();

		// Every cache created without its own configuration is replicated synchronously, so a put
		// returns only after all cluster members hold the entry.
		Configuration defaultConfig = new ConfigurationBuilder().clustering()
				.cacheMode(CacheMode.REPL_SYNC).build();

		cacheManager = new DefaultCacheManager(globalConfig, defaultConfig);

	}

	
	/**
	 * Singleton access
	 * 
	 * @return the instance
	 */
	public static synchronized CXCacheManager getInstance() {
		// A failed construction leaves instance null, so the next call tries again.
		if (instance == null) {
			try {
				instance = new CXCacheManager();
			} catch (IOException e) {
				throw new RuntimeException("Cannot instantiate CacheManager!", e);
			}
		}
		return instance;
	}
	
	/**
	 * Gets a cache.
	 * 
	 * @param name the cache name
	 * @return the cache
	 */
	public <K, V> Cache<K, V> getCache(String name) {
		return cacheManager.getCache(name);
	}
	
	/**
	 * Returns the current cache names.
	 * 
	 * @return the cache names
	 */
	public Set<String> getCacheNames() {
		return cacheManager.getCacheNames();
	}

	/**
	 * Adds a listener to the cache manager
	 * 
	 * @param listener the listener
	 */
	public void addListener(Object listener) {
		cacheManager.addListener(listener);
		
	}
	
	/**
	 * Adds a listener to a cache
	 * 
	 * @param cacheName the cache name
	 * @param listener the listener
	 */
	public void addListener(String cacheName, Object listener) {
		// getCache creates the named cache with the default replicated configuration if it does
		// not exist yet.
		cacheManager.getCache(cacheName).addListener(listener);
	}
	
	

}
