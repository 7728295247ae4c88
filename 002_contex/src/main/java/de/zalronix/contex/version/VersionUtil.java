package de.zalronix.contex.version;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that offers static methods to determine the version string of the running application.
 */
public class VersionUtil
{

    private static final Logger logger                  = LoggerFactory.getLogger( VersionUtil.class );

    private static final String INTERNAL_BUILD_VERSION  = "DEVELOPER";

    /**
     * Returns the version string read from the manifest of the "contexplain" jar on the class path, including the
     * Hudson build number if one is set. If the version cannot be read, the internal version string is returned.
     * 
     * @return version string
     */
    public static String getVersionString()
    {
        try
        {
            return readVersionStringFromJar( "contexplain" );
        }
        catch ( IOException e )
        {
            return INTERNAL_BUILD_VERSION;
        }
    }

    private static String readVersionStringFromJar( String artifactPrefix ) throws IOException
    {
        StringTokenizer st = new StringTokenizer( System.getProperty( "java.class.path" ), System.getProperty( "path.separator" ) );
        while ( st.hasMoreTokens() )
        {
            File f = new File( st.nextToken() );
            // Only the first matching jar in class path order is used, so several jars starting
            // with the prefix make the result depend on class path ordering.
            if ( !f.isDirectory() && f.getName().startsWith( artifactPrefix ) && f.getName().endsWith( ".jar" ) )
            {
                return readVersionStringFromManifest( f );
            }
        }

        // Callers treat this exception as "not found" and fall back to the internal version
        // string.
        throw new IOException( "Could not find artifact '" + artifactPrefix + "' in classpath!" );
    }

    private static String readVersionStringFromManifest( File f ) throws IOException
    {
        JarFile jf = new JarFile( f );
        String build;
        String version;
        try
        {
            // getManifest returns null for a jar without a manifest: reported as not found.
            Manifest manifest = jf.getManifest();
            if ( manifest == null )
            {
                throw new IOException( "No manifest in " + f );
            }
            Attributes attributes = manifest.getMainAttributes();
            build = attributes.getValue( "Hudson-Build-Number" );
            version = attributes.getValue( "Implementation-Version" );
        }
        finally
        {
            jf.close();
        }

        // A missing Implementation-Version yields the text "null"; for example version "2.1" and
        // build "57" give "2.1 build 57".
        return version + ( build != null && build.length() > 0 ? " build " + build : "" );
    }

}
