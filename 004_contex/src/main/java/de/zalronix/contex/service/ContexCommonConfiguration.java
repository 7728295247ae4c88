/*
 * Spring configuration that loads a separate XML application context and re-exposes three of its
 * beans, the endpoint provider, the remote invocation factory and the RMI client socket factory,
 * under fixed bean names. The XML location is chosen once in the constructor: an explicit system
 * property wins, then common-service-config.xml in the directory given by ityx.conf or else the
 * user home, then a classpath default. Each @Bean method looks its bean up by type, so the loaded
 * context must hold exactly one bean of each type.
 */
package de.zalronix.contex.service;

import java.io.File;
import java.net.MalformedURLException;
import java.rmi.server.RMIClientSocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.remoting.support.RemoteInvocationFactory;

/**
 * Exposes common service components
 */

@Configuration
public class ContexCommonConfiguration {
	private static final Logger LOGGER = LoggerFactory.getLogger(ContexCommonConfiguration.class);

    private ApplicationContext ctx;


    public ContexCommonConfiguration() throws MalformedURLException {

        String configurationPath = System.getProperty("de.zalronix.common.service.config.path");

        // The property value goes to Spring unchanged, so it may be any resource location such as
        // a classpath: or file: URL.
        if (configurationPath != null) {

            init(configurationPath);

        } else {

            // ityx.conf takes precedence over user.home as the directory.
            String confDir = System.getProperty("ityx.conf", System.getProperty("user.home"));
            File confFile = new File(confDir, "common-service-config.xml");

            if (confFile.exists()) {
                init(confFile.toURI().toURL().toExternalForm());
            } else {
                LOGGER.warn("File [{}] does not exist. Using internal default configuration.",
                        confFile.toURI().toURL().toExternalForm());
                init("classpath:/META-DEPLOY/conf/common-service-config.xml");
            }
        }

    }

	private void init(String configResource) {
		LOGGER.info("Initializing common service configuration from [{}]", configResource);
		ctx = new GenericXmlApplicationContext(configResource);
	}

	@Bean(name = "hostProvider")
	public EndpointProvider endpointProvider() {
		return ctx.getBean(EndpointProvider.class);
	}

	@Bean(name = "remoteInvocationFactory")
	public RemoteInvocationFactory remoteInvocationFactory() {
		return ctx.getBean(RemoteInvocationFactory.class);
	}

	@Bean(name = "socketFactory")
	public RMIClientSocketFactory clientSocketFactory() {
		return ctx.getBean(RMIClientSocketFactory.class);
	}

}
