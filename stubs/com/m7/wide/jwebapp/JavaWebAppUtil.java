// Stand-in for the IDE: Java web app source look-ups, written from the plug-in's calls.
package com.m7.wide.jwebapp;

import com.github.javaparser.JavaParser;
import com.github.javaparser.ParseResult;
import com.github.javaparser.ParserConfiguration;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.Parameter;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.m7.util.MethodInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class JavaWebAppUtil
{
    /**
     * The first method named {@code methodInfo.getName()} (with exactly
     * {@code methodInfo.getParamTypes()}, when those are non-null) in the class's source file
     * {@code <project>/src/<pkg path>/<SimpleName>.java}; null when there is no such method, file,
     * or the file does not parse.
     */
    public static MethodDeclaration findMethod( JavaWebApp webApp, String className, MethodInfo methodInfo )
    {
        if ( webApp == null || className == null || methodInfo == null || methodInfo.getName() == null )
            return null;

        int dot = className.lastIndexOf( '.' );
        String simpleName = className.substring( dot + 1 );
        String pkgPath = dot < 0 ? "" : className.substring( 0, dot ).replace( '.', File.separatorChar );
        File srcDir = new File( webApp.getProject().getProjectFolder(), "src" );
        File javaFile = new File( pkgPath.length() == 0 ? srcDir : new File( srcDir, pkgPath ), simpleName + ".java" );
        if ( !javaFile.isFile() )
            return null;

        CompilationUnit cu;
        try
        {
            ParserConfiguration config = new ParserConfiguration()
                .setLanguageLevel( ParserConfiguration.LanguageLevel.RAW );
            ParseResult<CompilationUnit> result = new JavaParser( config )
                .parse( new String( Files.readAllBytes( javaFile.toPath() ), StandardCharsets.UTF_8 ) );
            if ( !result.isSuccessful() || !result.getResult().isPresent() )
                return null;
            cu = result.getResult().get();
        }
        catch ( Exception e )
        {
            return null;
        }

        // Look in the type of that name; fall back to the whole file if it is not found.
        Node scope = cu;
        for ( TypeDeclaration<?> type : cu.getTypes() )
        {
            if ( type.getNameAsString().equals( simpleName ) )
            {
                scope = type;
                break;
            }
        }

        String[] wanted = methodInfo.getParamTypes();
        for ( MethodDeclaration method : scope.findAll( MethodDeclaration.class ) )
        {
            if ( !method.getNameAsString().equals( methodInfo.getName() ) )
                continue;
            if ( wanted == null || sameParamTypes( method.getParameters(), wanted ) )
                return method;
        }
        return null;
    }

    private static boolean sameParamTypes( List<Parameter> params, String[] wanted )
    {
        if ( params.size() != wanted.length )
            return false;
        for ( int i = 0; i < wanted.length; i++ )
        {
            Parameter p = params.get( i );
            String actual = p.getType().asString() + ( p.isVarArgs() ? "..." : "" );
            if ( !normalize( actual ).equals( normalize( wanted[i] ) ) )
                return false;
        }
        return true;
    }

    /** Drops whitespace and package qualifiers, so "java.util.List<x.Foo>" matches "List<Foo>". */
    private static String normalize( String type )
    {
        if ( type == null )
            return "";
        return type.replaceAll( "\\s+", "" ).replaceAll( "(?<![\\w$])(?:[a-z_$][\\w$]*\\.)+", "" );
    }
}
