// Stand-in for the IDE: a web-app plug-in, written from the plug-in's calls.
package com.m7.wide.webapp;

import java.net.URL;

public interface WebAppPlugin {
    WebAppPluginMetaData getMetaData();

    WebApp getWebApp();

    void initPlugin();

    boolean isEnabled();

    /** The document type of url, or null when this plug-in gives none. */
    String mapUrlToDocType(URL url);

    void configurationChanged();
}
