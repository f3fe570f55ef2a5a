// Stand-in for the IDE: type checks over the web app's class path.
package com.m7.wide.eclipse.util;

import java.io.IOException;
import java.net.URLClassLoader;

import org.eclipse.jdt.core.IJavaProject;

public class EclipseTypeUtil {
    /** Whether type is baseType or a subtype of it; false when either is not on the class path. */
    public static boolean isValidType(IJavaProject project, String type, String baseType) {
        try (URLClassLoader loader = project.getWebApp().createClassLoader()) {
            return Class.forName(baseType, false, loader).isAssignableFrom(Class.forName(type, false, loader));
        } catch (ClassNotFoundException | LinkageError | IOException e) {
            return false;
        }
    }
}
