// Stand-in for the IDE: the registry of web-app plug-in types, filled from plugin.xml files and
// with the host's own plug-ins.
package com.m7.wide.webapp;

import java.net.URL;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class WebAppPluginMetaData {
    private static final Map<String, WebAppPluginMetaData> REGISTRY = new LinkedHashMap<>();

    private final String mType;
    private final String mClassName;
    private final URL mUrl;

    public WebAppPluginMetaData(String type, String className, URL url) {
        mType = type;
        mClassName = className;
        mUrl = url;
    }

    public static synchronized void register(WebAppPluginMetaData metaData) {
        REGISTRY.put(metaData.mType, metaData);
    }

    public static synchronized WebAppPluginMetaData getMetaDataByType(String type) {
        return REGISTRY.get(type);
    }

    static synchronized Collection<WebAppPluginMetaData> getAll() {
        return REGISTRY.values();
    }

    /** The folder of the plug-in, where its plugin.xml is. */
    public URL getUrl() {
        return mUrl;
    }

    public String getType() {
        return mType;
    }

    String getClassName() {
        return mClassName;
    }
}
