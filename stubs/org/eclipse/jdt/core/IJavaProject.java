// Stand-in for the IDE: the Java side of a web project.
package org.eclipse.jdt.core;

import com.m7.wide.jwebapp.JavaWebApp;

public class IJavaProject {
    private final JavaWebApp mWebApp;

    public IJavaProject(JavaWebApp webApp) {
        mWebApp = webApp;
    }

    public JavaWebApp getWebApp() {
        return mWebApp;
    }
}
