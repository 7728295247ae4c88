/*
 * Checks the sources CXProperties loads its configuration from: the default conf dir, a file named
 * by a system property, or custom resources on the context class loader. Also checks its typed
 * getters, the merge order and cache of CXPropertyBuilder, the two placeholder configurers, and
 * PropertyManagement with ContexSettings. CXProperties holds static state, so reset clears it
 * around every test, and tests that change the class loader or system properties restore them.
 */
package de.zalronix.contex;

import static org.junit.Assert.*;

import de.zalronix.contex.properties.CXPropertiesPlaceHolderConfigurer;
import de.zalronix.contex.properties.CXPropertyBuilder;
import de.zalronix.contex.properties.PostProcessingPropertiesPlaceHolderConfigurer;
import de.zalronix.contex.properties.PropertyConfigurator;
import de.zalronix.contex.properties.PropertyPostProcessor;

import java.awt.Rectangle;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.core.io.FileSystemResource;

/** CXProperties loading, typed getters, builder, placeholder configurers, management, settings. */
public class PropertiesTest {

    /**
     * System property that names a configuration file to use instead of the default one.
     */
    private static final String CONFIG = "de.zalronix.contex.properties.config";

    /**
     * Runs before and after each test: clearing the file property and purging CXProperties keeps
     * values one test loaded or set from reaching the next.
     */
    @Before
    @After
    public void reset() {
        System.clearProperty(CONFIG);
        CXProperties.purge();
    }

    /** The default contex-properties.xml reads contex.properties from the conf dir (ityx.conf). */
    @Test
    public void defaultConfigurationReadsConfDir() {
        // The run must set ityx.conf to a directory holding contex.properties; from.a comes only
        // from the custom resources, so null shows those are not loaded here.
        assertTrue(new File(System.getProperty("ityx.conf"), "contex.properties").isFile());
        assertEquals("from-conf", CXProperties.getProperty("conf.value"));
        assertEquals("plain", CXProperties.getProperty("db.password"));
        assertNull(CXProperties.getProperty("from.a"));
    }

    @Test
    public void configFileBySystemPropertyWins() {
        // The named file replaces the default configuration, so origin comes from it and
        // conf.value from the conf dir is absent.
        System.setProperty(CONFIG, "src/test/custom/sysprop-properties.xml");
        assertEquals("sysprop", CXProperties.getProperty("origin"));
        assertNull(CXProperties.getProperty("conf.value"));
    }

    /** Both contex-*-properties.xml resources are loaded into one context: a bean of one is used by the other. */
    @Test
    public void allCustomConfigurationsApplied() throws Exception {
        Thread thread = Thread.currentThread();
        ClassLoader old = thread.getContextClassLoader();
        // Adds src/test/custom, where the contex-*-properties.xml resources lie, with the old
        // loader as parent; the finally restores the old loader so later tests do not find those
        // resources.
        try (URLClassLoader cl = new URLClassLoader(new URL[] {new File("src/test/custom").toURI().toURL()}, old)) {
            thread.setContextClassLoader(cl);
            Properties p = CXProperties.getProperties();
            assertEquals("A", p.getProperty("from.a"));
            assertEquals("B", p.getProperty("from.b"));
            // Once custom configurations are found the default one is not read, so conf.value
            // stays unset.
            assertNull(p.getProperty("conf.value"));
        } finally {
            thread.setContextClassLoader(old);
        }
    }

    @Test
    public void typedGettersAndFallbacks() {
        Properties p = new Properties();
        p.setProperty("int", "42");
        p.setProperty("bad", " 7");
        p.setProperty("bool", "TRUE");
        // Without a separator getStringArray splits at ; , and : giving a, b, c, d; with "," only
        // commas split, giving a;b and c:d.
        p.setProperty("list", "a;b,c:d");
        p.setProperty("pre.x", "1");
        CXProperties.initWithProperties(p);
        // Set only as a system property, so getProperty falls back to it before the default;
        // cleared in the finally.
        System.setProperty("pre.sys", "s");
        try {
            assertEquals(Integer.valueOf(42), CXProperties.getInteger("int"));
            assertNull(CXProperties.getInteger("bad"));
            assertNull(CXProperties.getInteger("missing"));
            assertEquals(Integer.valueOf(3), CXProperties.getInteger("bad", 3));
            assertEquals(Integer.valueOf(3), CXProperties.getInteger("missing", 3));
            assertTrue(CXProperties.getBoolean("bool"));
            assertFalse(CXProperties.getBoolean("missing"));
            assertEquals(Long.valueOf(42), CXProperties.getLong("int"));
            assertEquals(Long.valueOf(9), CXProperties.getLong("missing", 9L));
            assertNull(CXProperties.getLong("missing"));
            // For getLong a default covers only a missing key: the unparseable " 7" gives null,
            // whereas getInteger("bad", 3) gives 3.
            assertNull(CXProperties.getLong("bad", 9L));
            assertArrayEquals(new String[] {"a", "b", "c", "d"}, CXProperties.getStringArray("list"));
            assertArrayEquals(new String[] {"a;b", "c:d"}, CXProperties.getStringArray("list", ","));
            assertNull(CXProperties.getStringArray("missing"));
            // configured value first, then the system property, then the default
            assertEquals("s", CXProperties.getProperty("pre.sys", "d"));
            assertEquals("d", CXProperties.getProperty("missing", "d"));
            CXProperties.setProperty("pre.y", "2");
            // Counts pre.x from the initial set and pre.y just set; the system property pre.sys is
            // not among them.
            assertEquals(2, CXProperties.getProperties("pre.").size());
        } finally {
            System.clearProperty("pre.sys");
        }
    }

    @Test
    public void builderOrderOverrideAndCache() throws Exception {
        final int[] runs = {0};
        PropertyConfigurator configurator = props -> {
            runs[0]++;
            props.setProperty("key", "configured");
            props.setProperty("db.password", "pw");
        };
        PropertyPostProcessor upper = props -> props.setProperty("key", props.getProperty("key").toUpperCase());
        Properties local = new Properties();
        local.setProperty("key", "local");
        CXPropertyBuilder builder = new CXPropertyBuilder();
        builder.setConfigurators(Collections.singletonList(configurator));
        builder.setPostProcessors(Collections.singletonList(upper));
        builder.setProperties(local);
        // Loads once: the local value is overridden by the configurator's "configured", then the
        // post-processor upper-cases it to CONFIGURED, which CXProperties then returns.
        builder.afterPropertiesSet();
        assertEquals("CONFIGURED", CXProperties.getProperty("key"));
        // With caching on, both calls return the same object without running the configurator
        // again, so runs stays 1.
        assertSame(builder.loadProperties(), builder.loadProperties());
        assertEquals(1, runs[0]);

        builder.setLocalOverride(true);
        builder.setCacheProperties(false);
        // Local values now win, giving LOCAL; with the cache off this call and the next each run
        // the configurator, taking runs from 1 to 3.
        assertEquals("LOCAL", builder.loadProperties().getProperty("key"));
        builder.loadProperties();
        assertEquals(3, runs[0]);
    }

    /** CXProperties over or under the configurer's own locations; post-processors on the merged set. */
    @Test
    public void placeholderConfigurers() {
        Properties p = new Properties();
        p.setProperty("conf.value", "cx");
        CXProperties.initWithProperties(p);
        FileSystemResource conf = new FileSystemResource("src/test/conf/contex.properties");

        // By default the CXProperties value cx overrides the file's from-conf; with the override
        // off the file's value wins.
        CXPropertiesPlaceHolderConfigurer cx = new CXPropertiesPlaceHolderConfigurer();
        cx.setLocation(conf);
        assertEquals("cx", resolve(cx));
        cx.setCxPropertiesOverride(false);
        assertEquals("from-conf", resolve(cx));

        PostProcessingPropertiesPlaceHolderConfigurer pp = new PostProcessingPropertiesPlaceHolderConfigurer();
        pp.setLocation(conf);
        // The post-processor works on the merged set and appends ! to the file value; this
        // configurer does not use the CXProperties value cx.
        pp.setPostProcessors(Arrays.asList(props -> props.setProperty("conf.value", props.getProperty("conf.value") + "!")));
        assertEquals("from-conf!", resolve(pp));
    }

    private static String resolve(PropertyPlaceholderConfigurer configurer) {
        // A fresh factory with one String bean whose constructor argument is the placeholder;
        // postProcessBeanFactory replaces it, and getBean builds the string with the resolved
        // value.
        DefaultListableBeanFactory bf = new DefaultListableBeanFactory();
        bf.registerBeanDefinition("s", BeanDefinitionBuilder.genericBeanDefinition(String.class)
                .addConstructorArgValue("${conf.value}").getBeanDefinition());
        configurer.postProcessBeanFactory(bf);
        return bf.getBean("s", String.class);
    }

    @Test
    public void propertyManagementAndSettings() {
        PropertyManagement management = new PropertyManagement();
        management.setProperty("contex.debug", "true");
        assertEquals("true", management.getProperties().get("contex.debug"));
        assertTrue(ContexSettings.debug());
        ContexSettings.resetDebug(false);
        assertFalse(ContexSettings.debug());
        // Purging drops the value set through management; the properties are then those of the
        // conf dir again.
        management.purge();
        assertFalse(management.getProperties().containsKey("contex.debug"));
        assertEquals("from-conf", management.getProperties().get("conf.value"));

        Rectangle r = new Rectangle(10, 20, 300, 200);
        ContexSettings.setBoundsProperty("test.bounds", r);
        assertEquals(r, ContexSettings.getBoundsProperty("test.bounds"));
        // A value that does not describe bounds, as here, and a missing key both give null instead
        // of a Rectangle.
        ContexSettings.setProperty("test.bounds", "1#2#3");
        assertNull(ContexSettings.getBoundsProperty("test.bounds"));
        assertNull(ContexSettings.getBoundsProperty("test.none"));
    }
}
