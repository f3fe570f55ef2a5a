// Stand-in for the IDE: base web-app plug-in, written from the plug-in's calls.
package com.m7.wide.webapp;

import java.net.URL;

public class DefaultWebAppPlugin implements WebAppPlugin {
    private final WebAppPluginMetaData mMetaData;
    private final WebApp mWebApp;

    public DefaultWebAppPlugin(WebAppPluginMetaData metaData, WebApp webApp) {
        mMetaData = metaData;
        mWebApp = webApp;
    }

    public WebAppPluginMetaData getMetaData() {
        return mMetaData;
    }

    public WebApp getWebApp() {
        return mWebApp;
    }

    public void initPlugin() {
    }

    public boolean isEnabled() {
        return true;
    }

    public String mapUrlToDocType(URL url) {
        return null;
    }

    public void configurationChanged() {
    }
}
