// Stand-in for the IDE: merger of generated Java source into existing source, written from the plug-in's calls.
package com.m7.wide.eclipse.javasrc;

import com.github.javaparser.StaticJavaParser;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.ImportDeclaration;
import com.github.javaparser.ast.body.BodyDeclaration;
import com.github.javaparser.ast.body.CallableDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.comments.Comment;
import com.github.javaparser.printer.lexicalpreservation.LexicalPreservingPrinter;
import com.m7.wide.WideEnv;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jdt.core.IJavaProject;

/**
 * Merges a generated compilation unit into the class's existing source file under src/: the
 * imports and members it lacks are added (a member is the same when its kind, name and parameter
 * types are); everything already there is kept as written.
 */
public class AutoGenJavaSrcMerger
{
    private final IJavaProject mProject;
    private final String mClassName;
    private final char[] mNewSource;
    private boolean mRemoveSameNameMethods;

    public AutoGenJavaSrcMerger( IJavaProject project, String className, char[] newSource )
    {
        mProject = project;
        mClassName = className;
        mNewSource = newSource;
    }

    /** When true, existing methods named like a method of the new source are removed first. */
    public void setRemoveSameNameMethods( boolean remove )
    {
        mRemoveSameNameMethods = remove;
    }

    public void merge() throws Exception
    {
        String simpleName = mClassName.substring( mClassName.lastIndexOf( '.' ) + 1 );
        File javaFile = new File( new File( mProject.getWebApp().getProject().getProjectFolder(), "src" ),
                                  mClassName.replace( '.', '/' ) + ".java" );
        if ( !javaFile.isFile() )
            throw new Exception( "The source file of " + mClassName + " does not exist: " + javaFile );

        CompilationUnit newCu = StaticJavaParser.parse( new String( mNewSource ) );
        CompilationUnit oldCu = LexicalPreservingPrinter.setup(
            StaticJavaParser.parse( new String( Files.readAllBytes( javaFile.toPath() ), StandardCharsets.UTF_8 ) ) );
        TypeDeclaration<?> newType = newCu.getTypes().stream()
            .filter( t -> t.getNameAsString().equals( simpleName ) ).findFirst()
            .orElseThrow( () -> new Exception( "No type " + simpleName + " in the generated source" ) );
        TypeDeclaration<?> oldType = oldCu.getTypes().stream()
            .filter( t -> t.getNameAsString().equals( simpleName ) ).findFirst()
            .orElseThrow( () -> new Exception( "No type " + simpleName + " in " + javaFile ) );

        if ( mRemoveSameNameMethods )
        {
            for ( MethodDeclaration m : newType.getMethods() )
                oldType.getMethodsByName( m.getNameAsString() ).forEach( MethodDeclaration::remove );
        }
        for ( ImportDeclaration imp : newCu.getImports() )
        {
            if ( !oldCu.getImports().contains( imp ) )
                oldCu.addImport( imp.clone() );
        }
        Set<String> keys = new HashSet<>();
        oldType.getMembers().forEach( m -> keys.addAll( keys( m ) ) );
        for ( BodyDeclaration<?> member : newType.getMembers() )
        {
            if ( !keys.containsAll( keys( member ) ) )
            {
                // The comment is set again once the copy is in place, so the printer writes it.
                BodyDeclaration<?> copy = member.clone();
                Comment comment = copy.getComment().orElse( null );
                copy.removeComment();
                oldType.addMember( copy );
                if ( comment != null )
                    copy.setComment( comment );
            }
        }

        String text;
        try
        {
            text = LexicalPreservingPrinter.print( oldCu );
        }
        catch ( RuntimeException e )
        {
            text = oldCu.toString();
        }
        Files.write( javaFile.toPath(), text.getBytes( StandardCharsets.UTF_8 ) );
        WideEnv.getEnv().refreshPath( javaFile );
    }

    /** What identifies a member: kind, name and parameter types; one key per field variable. */
    private static Set<String> keys( BodyDeclaration<?> member )
    {
        Set<String> keys = new HashSet<>();
        if ( member instanceof CallableDeclaration )
        {
            CallableDeclaration<?> c = ( CallableDeclaration<?> )member;
            StringBuilder key = new StringBuilder( c.getClass().getSimpleName() + " " + c.getNameAsString() + "(" );
            c.getParameters().forEach( p -> key.append( p.getType().asString() ).append( p.isVarArgs() ? "...," : "," ) );
            keys.add( key.toString() );
        }
        else if ( member instanceof FieldDeclaration )
            ( ( FieldDeclaration )member ).getVariables().forEach( v -> keys.add( "field " + v.getNameAsString() ) );
        else if ( member instanceof TypeDeclaration )
            keys.add( "type " + ( ( TypeDeclaration<?> )member ).getNameAsString() );
        return keys;
    }
}
