// Stand-in for the IDE: merger of generated Java source into existing source, written from the plug-in's calls.
package com.m7.wide.eclipse.javasrc;

import com.github.javaparser.JavaParser;
import com.github.javaparser.ParseResult;
import com.github.javaparser.ParserConfiguration;
import com.github.javaparser.Position;
import com.github.javaparser.Problem;
import com.github.javaparser.Range;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.ImportDeclaration;
import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.body.BodyDeclaration;
import com.github.javaparser.ast.body.CallableDeclaration;
import com.github.javaparser.ast.body.ConstructorDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.Parameter;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.comments.Comment;
import com.github.javaparser.printer.lexicalpreservation.LexicalPreservingPrinter;
import com.m7.wide.WideEnv;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.eclipse.jdt.core.IJavaProject;

/**
 * Merges a generated compilation unit into the class's existing source file
 * {@code <project>/src/<pkg path>/<SimpleName>.java}: imports and members the file lacks are
 * added; everything already there is kept as written.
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

    /** When true, existing methods named like any method of the new type are removed before adding. */
    public void setRemoveSameNameMethods( boolean remove )
    {
        mRemoveSameNameMethods = remove;
    }

    public void merge() throws Exception
    {
        int dot = mClassName.lastIndexOf( '.' );
        String simpleName = mClassName.substring( dot + 1 );
        String pkgPath = dot < 0 ? "" : mClassName.substring( 0, dot ).replace( '.', File.separatorChar );
        File srcDir = new File( mProject.getWebApp().getProject().getProjectFolder(), "src" );
        File javaFile = new File( pkgPath.length() == 0 ? srcDir : new File( srcDir, pkgPath ), simpleName + ".java" );
        if ( !javaFile.isFile() )
            throw new Exception( "The source file of " + mClassName + " does not exist: " + javaFile.getPath() );

        String oldText = new String( Files.readAllBytes( javaFile.toPath() ), StandardCharsets.UTF_8 );
        String what = "existing source " + javaFile.getPath();
        CompilationUnit newCu = parse( new String( mNewSource ), "generated source for " + mClassName );
        TypeDeclaration<?> newType = findType( newCu, simpleName );
        if ( newType == null )
            throw new Exception( "No type " + simpleName + " in the generated source for " + mClassName );
        TypeDeclaration<?> oldType = findType( parse( oldText, what ), simpleName );
        if ( oldType == null )
            throw new Exception( "No type " + simpleName + " in " + javaFile.getPath() );

        // Same-name methods are cut from the text first, whole lines with their comments, so no
        // stray blank lines pile up when a method is regenerated again and again.
        String text = oldText;
        if ( mRemoveSameNameMethods )
        {
            Set<String> names = new HashSet<>();
            for ( MethodDeclaration m : newType.getMethods() )
                names.add( m.getNameAsString() );
            text = removeMethods( oldText, oldType, names );
        }

        // Lexical preservation keeps untouched code as written; should it fail anywhere, the
        // merge is redone on a fresh tree and written with the plain printer.
        String result;
        try
        {
            CompilationUnit oldCu = LexicalPreservingPrinter.setup( parse( text, what ) );
            result = mergeInto( oldCu, simpleName, newCu, newType ) ? LexicalPreservingPrinter.print( oldCu ) : null;
        }
        catch ( RuntimeException e )
        {
            CompilationUnit oldCu = parse( text, what );
            result = mergeInto( oldCu, simpleName, newCu, newType ) ? oldCu.toString() : null;
        }
        if ( result == null && !text.equals( oldText ) )
            result = text;
        // Printed code uses the platform's line breaks; keep a CRLF file CRLF throughout.
        if ( result != null && oldText.contains( "\r\n" ) )
            result = result.replaceAll( "\r?\n", "\r\n" );

        if ( result != null )
            Files.write( javaFile.toPath(), result.getBytes( StandardCharsets.UTF_8 ) );
        WideEnv.getEnv().refreshPath( javaFile );
    }

    /**
     * Cuts the type's methods with the given names, and their comments, out of the text. A method
     * standing on lines of its own takes those lines and one neighbouring blank line with it.
     */
    private static String removeMethods( String text, TypeDeclaration<?> type, Set<String> names )
    {
        List<Integer> lineStarts = new ArrayList<>();
        lineStarts.add( 0 );
        for ( int i = 0; i < text.length(); i++ )
        {
            char ch = text.charAt( i );
            if ( ch == '\n' || ( ch == '\r' && ( i + 1 >= text.length() || text.charAt( i + 1 ) != '\n' ) ) )
                lineStarts.add( i + 1 );
        }

        List<int[]> spans = new ArrayList<>();
        for ( MethodDeclaration m : type.getMethods() )
        {
            if ( !names.contains( m.getNameAsString() ) || !m.getRange().isPresent() )
                continue;
            Position begin = m.getRange().get().begin;
            Optional<Range> commentRange = m.getComment().flatMap( Comment::getRange );
            if ( commentRange.isPresent() && commentRange.get().begin.isBefore( begin ) )
                begin = commentRange.get().begin;
            Position end = m.getRange().get().end;
            spans.add( new int[] { lineStarts.get( begin.line - 1 ) + begin.column - 1,
                lineStarts.get( end.line - 1 ) + end.column } );
        }
        spans.sort( ( a, b ) -> b[0] - a[0] );

        StringBuilder sb = new StringBuilder( text );
        for ( int[] span : spans )
        {
            int start = span[0];
            int end = span[1];
            int lineStart = start;
            while ( lineStart > 0 && isBlank( text.charAt( lineStart - 1 ) ) )
                lineStart--;
            int lineEnd = end;
            while ( lineEnd < text.length() && isBlank( text.charAt( lineEnd ) ) )
                lineEnd++;
            if ( ( lineStart == 0 || isEol( text.charAt( lineStart - 1 ) ) )
                && ( lineEnd == text.length() || isEol( text.charAt( lineEnd ) ) ) )
            {
                start = lineStart;
                end = afterEol( text, lineEnd );
                int prevStart = blankLineBefore( text, start );
                if ( prevStart >= 0 )
                    start = prevStart;
                else if ( isBlankLine( text, end ) )
                    end = afterEol( text, skipBlanks( text, end ) );
            }
            sb.delete( start, end );
        }
        return sb.toString();
    }

    private static boolean isBlank( char ch )
    {
        return ch == ' ' || ch == '\t' || ch == '\f';
    }

    private static boolean isEol( char ch )
    {
        return ch == '\n' || ch == '\r';
    }

    private static int skipBlanks( String text, int pos )
    {
        while ( pos < text.length() && isBlank( text.charAt( pos ) ) )
            pos++;
        return pos;
    }

    /** The position after the line break at {@code pos}, or {@code pos} if there is none. */
    private static int afterEol( String text, int pos )
    {
        if ( text.startsWith( "\r\n", pos ) )
            return pos + 2;
        if ( pos < text.length() && isEol( text.charAt( pos ) ) )
            return pos + 1;
        return pos;
    }

    /** Whether the line starting at {@code pos} holds only blanks and ends in a line break. */
    private static boolean isBlankLine( String text, int pos )
    {
        int end = skipBlanks( text, pos );
        return end < text.length() && isEol( text.charAt( end ) );
    }

    /** The start of the blank line just before the line starting at {@code lineStart}, or -1. */
    private static int blankLineBefore( String text, int lineStart )
    {
        if ( lineStart == 0 )
            return -1;
        int prevEnd = lineStart - ( text.startsWith( "\r\n", lineStart - 2 ) ? 2 : 1 );
        int prevStart = prevEnd;
        while ( prevStart > 0 && isBlank( text.charAt( prevStart - 1 ) ) )
            prevStart--;
        if ( prevStart == 0 || isEol( text.charAt( prevStart - 1 ) ) )
            return prevStart;
        return -1;
    }

    /** Merges the new unit into {@code oldCu}; true when anything was changed. */
    private boolean mergeInto( CompilationUnit oldCu, String simpleName, CompilationUnit newCu,
        TypeDeclaration<?> newType )
    {
        boolean changed = mergeImports( oldCu, newCu );
        changed |= mergeMembers( findType( oldCu, simpleName ), newType );
        return changed;
    }

    private static CompilationUnit parse( String text, String what ) throws Exception
    {
        ParserConfiguration config = new ParserConfiguration()
            .setLanguageLevel( ParserConfiguration.LanguageLevel.RAW );
        ParseResult<CompilationUnit> result = new JavaParser( config ).parse( text );
        if ( !result.isSuccessful() || !result.getResult().isPresent() )
        {
            StringBuilder problems = new StringBuilder();
            for ( Problem problem : result.getProblems() )
                problems.append( "\n" ).append( problem.getVerboseMessage() );
            throw new Exception( "Cannot parse the " + what + ":" + problems );
        }
        return result.getResult().get();
    }

    private static TypeDeclaration<?> findType( CompilationUnit cu, String simpleName )
    {
        for ( TypeDeclaration<?> type : cu.getTypes() )
        {
            if ( type.getNameAsString().equals( simpleName ) )
                return type;
        }
        return null;
    }

    private static boolean mergeImports( CompilationUnit oldCu, CompilationUnit newCu )
    {
        Set<String> have = new HashSet<>();
        for ( ImportDeclaration imp : oldCu.getImports() )
            have.add( importKey( imp ) );

        boolean changed = false;
        for ( ImportDeclaration imp : newCu.getImports() )
        {
            if ( have.add( importKey( imp ) ) )
            {
                ImportDeclaration copy = new ImportDeclaration( imp.getNameAsString(), imp.isStatic(), imp.isAsterisk() );
                oldCu.getImports().add( copy );
                changed = true;
            }
        }
        return changed;
    }

    private static String importKey( ImportDeclaration imp )
    {
        return ( imp.isStatic() ? "static " : "" ) + imp.getNameAsString() + ( imp.isAsterisk() ? ".*" : "" );
    }

    private static boolean mergeMembers( TypeDeclaration<?> oldType, TypeDeclaration<?> newType )
    {
        boolean changed = false;

        for ( BodyDeclaration<?> member : newType.getMembers() )
        {
            if ( member instanceof MethodDeclaration )
            {
                MethodDeclaration m = ( MethodDeclaration )member;
                if ( findCallable( oldType, m.getNameAsString(), signature( m ), false ) == null )
                {
                    addMember( oldType, m.clone() );
                    changed = true;
                }
            }
            else if ( member instanceof ConstructorDeclaration )
            {
                ConstructorDeclaration c = ( ConstructorDeclaration )member;
                if ( findCallable( oldType, null, signature( c ), true ) == null )
                {
                    addMember( oldType, c.clone() );
                    changed = true;
                }
            }
            else if ( member instanceof FieldDeclaration )
            {
                FieldDeclaration f = ( FieldDeclaration )member;
                Set<String> have = new HashSet<>();
                for ( FieldDeclaration old : oldType.getFields() )
                    for ( VariableDeclarator v : old.getVariables() )
                        have.add( v.getNameAsString() );
                FieldDeclaration copy = f.clone();
                copy.getVariables().removeIf( v -> have.contains( v.getNameAsString() ) );
                if ( copy.getVariables().isNonEmpty() )
                {
                    addMember( oldType, copy );
                    changed = true;
                }
            }
            else if ( member instanceof TypeDeclaration )
            {
                TypeDeclaration<?> t = ( TypeDeclaration<?> )member;
                boolean found = false;
                for ( BodyDeclaration<?> old : oldType.getMembers() )
                {
                    if ( old instanceof TypeDeclaration
                        && ( ( TypeDeclaration<?> )old ).getNameAsString().equals( t.getNameAsString() ) )
                    {
                        found = true;
                        break;
                    }
                }
                if ( !found )
                {
                    addMember( oldType, t.clone() );
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * Appends a detached member copy. Its comment is attached after the copy is in place, so the
     * lexical-preserving printer writes it too.
     */
    private static void addMember( TypeDeclaration<?> type, BodyDeclaration<?> copy )
    {
        Comment comment = copy.getComment().orElse( null );
        copy.removeComment();
        type.addMember( copy );
        if ( comment != null )
            copy.setComment( comment );
    }

    private static CallableDeclaration<?> findCallable( TypeDeclaration<?> type, String name, List<String> sig,
        boolean constructor )
    {
        for ( BodyDeclaration<?> member : type.getMembers() )
        {
            if ( constructor ? !( member instanceof ConstructorDeclaration ) : !( member instanceof MethodDeclaration ) )
                continue;
            CallableDeclaration<?> c = ( CallableDeclaration<?> )member;
            if ( ( name == null || c.getNameAsString().equals( name ) ) && signature( c ).equals( sig ) )
                return c;
        }
        return null;
    }

    private static List<String> signature( CallableDeclaration<?> c )
    {
        NodeList<Parameter> params = c.getParameters();
        List<String> sig = new ArrayList<>();
        for ( Parameter p : params )
            sig.add( p.getType().asString() + ( p.isVarArgs() ? "..." : "" ) );
        return sig;
    }
}
