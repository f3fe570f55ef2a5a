// Stand-in for the IDE: Java source folder resolution, written from the plug-in's calls.
package com.m7.wide.javasrc;

import com.m7.wide.webapp.WebApp;

import java.io.File;

/**
 * Resolves packages to folders under the project's Java source folder, {@code <project>/src/}.
 */
public class JavaSrcUriResolver
{
    private final WebApp mWebApp;

    public JavaSrcUriResolver( WebApp webApp )
    {
        mWebApp = webApp;
    }

    /**
     * The package's folder under {@code <project>/src/} ("" or null is src/ itself), or null when
     * that folder does not exist.
     */
    public File resolvePackage( String pkg )
    {
        File folder = new File( mWebApp.getProject().getProjectFolder(), "src" );
        if ( pkg != null && pkg.length() > 0 )
            folder = new File( folder, pkg.replace( '.', File.separatorChar ) );
        return folder.isDirectory() ? folder : null;
    }
}
