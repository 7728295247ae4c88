/*
 * Reads build metadata once from META-INF/deploy.properties on the classpath into a single shared
 * Product instance, created when the class initializes. Each getter looks up one key and falls
 * back to a fixed default when the key is absent. If the file is missing or cannot be read, the
 * properties stay empty and every getter returns its default.
 */
package de.zalronix.contex.version;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

public class Product
{
    private static final Logger      logger                = LoggerFactory.getLogger( Product.class );

    /**
     * Must stay below the logger field: static fields initialize in textual order and the
     * constructor logs, so moving this line up would leave the logger null there and fail class
     * initialization.
     */
    private static final Product     PRODUCT               = new Product();
    private static final String      DEFAULT_BUILD_VERSION = "DEVELOPER";
    private static final String      DEFAULT_BUILD_NUMBER  = "0000";
    private static final String      DEFAULT_LICENSEE      = "Acme Software";
    private static final String      PRODUCT_VERSION       = "product.version";
    private static final String      PRODUCT_BUILDNUMBER   = "product.buildnumber";
    private static final String      PRODUCT_LICENSEE      = "product.licensee";
    private static final String      PRODUCT_CODENAME      = "product.codename";
    private static final String      PRODUCT_BUILDDATE     = "product.builddate";

    /**
     * Instance field initializers run before the constructor body, so the map exists when load
     * fills it.
     */
    private Properties               productBuildProperties = new Properties();

    public static Product getProduct()
    {
        return PRODUCT;
    }

    private Product()
    {
        ResourcePatternResolver rpr = new PathMatchingResourcePatternResolver();
        Resource resource = rpr.getResource( "classpath:/META-INF/deploy.properties" );

        // When the resource is absent nothing is loaded, so the getters return only their
        // defaults.
        if ( resource.exists() )
        {
            InputStream inputStream = null;

            try
            {
                inputStream = resource.getInputStream();
                productBuildProperties.load( inputStream );
            }
            catch ( IOException ioe )
            {
                logger.warn( "Cannot read product properties!", ioe );
            }
            finally
            {
                // The stream stays null if getInputStream throws, so the check avoids closing a
                // stream that was never opened.
                if ( inputStream != null )
                {
                    IOUtils.closeQuietly( inputStream );
                }
            }
        }
        else
        {
            logger.warn( "No product information available!" );
        }
    }

    public String getVersion()
    {
        return productBuildProperties.getProperty( PRODUCT_VERSION, DEFAULT_BUILD_VERSION );
    }

    public String getBuildNumber()
    {
        return productBuildProperties.getProperty( PRODUCT_BUILDNUMBER, DEFAULT_BUILD_NUMBER );
    }

    public String getLicensee()
    {
        return productBuildProperties.getProperty( PRODUCT_LICENSEE, DEFAULT_LICENSEE );
    }

    public String getCodename()
    {
        return productBuildProperties.getProperty( PRODUCT_CODENAME, "" );
    }

    public Date getBuildDate()
    {
        String buildDate = productBuildProperties.getProperty( PRODUCT_BUILDDATE, "" );
        
        // A key that is missing or set to an empty value takes the same branch, since the lookup's
        // default is the empty string.
        if ( buildDate != null && !buildDate.isEmpty() )
        {
            try
            {
                // The pattern uses "HH", the 24-hour field the build writes; a new formatter is
                // built per call because SimpleDateFormat is not thread-safe.
                SimpleDateFormat sdfSource = new SimpleDateFormat( "yyyy-MM-dd_HH-mm-ss" );
                // DateFormat.parse(String) reads from the start of the text and may leave trailing
                // characters unparsed without raising an error.
                return sdfSource.parse( buildDate );
            }
            catch ( ParseException pe )
            {
                logger.warn( "Cannot parse builddate from properties!", pe );
            }
        }
        else
        {
            logger.warn( "Build date is not set in product properties" );
        }
        
        // Fallback for a missing or unparsable date is the current time, so repeated calls return
        // different values.
        return new Date();
    }

    /**
     * Returns exactly getVersion's value; no build number or codename is appended.
     */
    public String getFullVersion()
    {
        return getVersion();
    }

    public String getProperty( String key )
    {
        // Returns null when the key is absent; the two-argument overload supplies a default
        // instead.
        return productBuildProperties.getProperty( key );
    }

    public String getProperty( String key, String defaultValue )
    {
        return productBuildProperties.getProperty( key, defaultValue );
    }
}
