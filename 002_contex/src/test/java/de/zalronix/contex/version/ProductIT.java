package de.zalronix.contex.version;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** J14: run by failsafe against the packaged contexplain jar. */
public class ProductIT {

    @Test
    public void productAndVersionFromTheBuiltJar() throws Exception {
        String version = System.getProperty("expected.version");
        Product product = Product.getProduct();
        assertEquals(version, product.getVersion());
        assertEquals(System.getProperty("expected.buildnumber"), product.getBuildNumber());
        Date built = new SimpleDateFormat("yyyy-MM-dd_hh-mm-ss").parse(product.getProperty("product.builddate"));
        assertEquals(built, product.getBuildDate());
        assertTrue(Math.abs(System.currentTimeMillis() - built.getTime()) < 24 * 3600 * 1000L);

        assertEquals(version, VersionUtil.getVersionString());
        String classPath = System.getProperty("java.class.path");
        try {
            System.setProperty("java.class.path", classPath.replace("contexplain", "other"));
            assertEquals("DEVELOPER", VersionUtil.getVersionString());
        } finally {
            System.setProperty("java.class.path", classPath);
        }
    }
}
