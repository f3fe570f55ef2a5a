// Stand-in for the IDE: Java web app source look-ups, written from the plug-in's calls.
package com.m7.wide.jwebapp;

import com.github.javaparser.ParseProblemException;
import com.github.javaparser.StaticJavaParser;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.m7.util.MethodInfo;

import java.io.File;
import java.io.IOException;

public class JavaWebAppUtil
{
    /** The first method of that name in the class's source under src/; null when there is none. */
    public static MethodDeclaration findMethod( JavaWebApp webApp, String className, MethodInfo methodInfo )
    {
        File javaFile = new File( new File( webApp.getProject().getProjectFolder(), "src" ),
                                  className.replace( '.', '/' ) + ".java" );
        try
        {
            for ( MethodDeclaration method : StaticJavaParser.parse( javaFile ).findAll( MethodDeclaration.class ) )
            {
                if ( method.getNameAsString().equals( methodInfo.getName() ) )
                    return method;
            }
        }
        catch ( IOException | ParseProblemException e )
        {
        }
        return null;
    }
}
