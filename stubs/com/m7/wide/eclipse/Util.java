// Stand-in for the IDE: Eclipse project helpers, written from the plug-in's calls.
package com.m7.wide.eclipse;

import com.m7.wide.jwebapp.JavaWebApp;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.jdt.core.IJavaProject;

public class Util
{
    private static final String PREFS_FILE = ".settings/org.eclipse.jdt.core.prefs";
    private static final String SOURCE_KEY = "org.eclipse.jdt.core.compiler.source";

    public static IJavaProject getJavaProjectFromWebApp( WebApp webApp )
    {
        return new IJavaProject( ( JavaWebApp )webApp );
    }

    /**
     * True when the project's compiler source level (from
     * {@code <project>/.settings/org.eclipse.jdt.core.prefs}) is 1.5 or later, or is not set.
     */
    public static boolean isJDK1_5( IJavaProject project )
    {
        File prefs = new File( project.getWebApp().getProject().getProjectFolder(), PREFS_FILE );
        if ( !prefs.isFile() )
            return true;

        Properties props = new Properties();
        try ( InputStream in = new FileInputStream( prefs ) )
        {
            props.load( in );
        }
        catch ( IOException e )
        {
            return true;
        }

        // "1.4" and "1.5" name the minor number; "5.0" and "17" the major.
        String level = props.getProperty( SOURCE_KEY, "1.5" ).trim();
        try
        {
            return Double.parseDouble( level.startsWith( "1." ) ? level.substring( 2 ) : level ) >= 5;
        }
        catch ( NumberFormatException e )
        {
            return true;
        }
    }
}
