/*
 * Checks the version and build data read from the packaged jar against values the build passes in
 * as system properties. The build date must parse with the pattern used here, equal getBuildDate
 * and lie within a day of now. Reflection then rewrites the private build properties to check
 * hours across the day, and finally restores the written value.
 */
package de.zalronix.contex.version;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.junit.Test;

/** Run by failsafe against the packaged contexplain jar. */
public class ProductIT {

    @Test
    public void productAndVersionFromTheBuiltJar() throws Exception {
        String version = System.getProperty("expected.version");
        Product product = Product.getProduct();
        assertEquals(version, product.getVersion());
        assertEquals(System.getProperty("expected.buildnumber"), product.getBuildNumber());
        String written = product.getProperty("product.builddate");
        // The stored text separates date and time with an underscore and uses dashes within the
        // time, with 24-hour HH.
        Date built = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").parse(written);
        assertEquals(built, product.getBuildDate());
        assertTrue(Math.abs(System.currentTimeMillis() - built.getTime()) < 24 * 3600 * 1000L);
        // every hour of the day comes back as the build wrote it
        Field field = Product.class.getDeclaredField("productBuildProperties");
        field.setAccessible(true);
        Properties properties = (Properties) field.get(product);
        SimpleDateFormat hour = new SimpleDateFormat("HH:mm");
        try {
            // Half past midnight, noon and one in the afternoon must format back as 00:30, 12:30
            // and 13:30.
            for (String time : new String[] { "00-30", "12-30", "13-30" }) {
                properties.setProperty("product.builddate", "2026-12-12_" + time + "-00");
                assertEquals(time.replace('-', ':'), hour.format(product.getBuildDate()));
            }
        } finally {
            // Restores the real value so later reads of the product see the actual build date.
            properties.setProperty("product.builddate", written);
        }

        assertEquals(version, VersionUtil.getVersionString());
        String classPath = System.getProperty("java.class.path");
        try {
            // With "contexplain" gone from the class path the version string becomes DEVELOPER,
            // and the original path is restored in finally.
            System.setProperty("java.class.path", classPath.replace("contexplain", "other"));
            assertEquals("DEVELOPER", VersionUtil.getVersionString());
        } finally {
            System.setProperty("java.class.path", classPath);
        }
    }
}
