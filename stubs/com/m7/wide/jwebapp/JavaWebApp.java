// Stand-in for the IDE: a Java web application (web.xml, class path, URIs of the web app).
package com.m7.wide.jwebapp;

import com.m7.util.UrlUtil;
import com.m7.util.XmlUtil;
import com.m7.wide.project.WebProject;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JavaWebApp extends WebApp {
    public JavaWebApp(WebProject project) {
        super(project);
    }

    /** WEB-INF/web.xml, read when asked for. */
    public AppConfig getAppConfig() {
        return new AppConfig(UrlUtil.resolveUri(getRootUrl(), "WEB-INF/web.xml"));
    }

    /**
     * Each URI resolved against the web app root: "/x" is WebContent/x; "classpath:x" and
     * "classpath*:x" are on WEB-INF/classes/; empty URIs are skipped.
     */
    public Collection resolveMultipleUri(List uris) {
        List<URL> result = new ArrayList<>();
        for (Object uri : uris) {
            String path = ((String) uri).trim().replaceFirst("^classpath\\*?:\\s*/?", "WEB-INF/classes/");
            if (!path.isEmpty())
                result.add(UrlUtil.resolveUri(getRootUrl(), path.startsWith("/") ? path.substring(1) : path));
        }
        return result;
    }

    /** Whether the class is on WEB-INF/classes or a jar of WEB-INF/lib. */
    public boolean hasClass(String className) {
        try (URLClassLoader loader = createClassLoader()) {
            return loader.getResource(className.replace('.', '/') + ".class") != null;
        } catch (IOException e) {
            return false;
        }
    }

    /** A loader over the web app's class path; the caller closes it. */
    public URLClassLoader createClassLoader() {
        File webInf = UrlUtil.getUrlFile(UrlUtil.resolveUri(getRootUrl(), "WEB-INF/"));
        List<URL> urls = new ArrayList<>();
        urls.add(UrlUtil.resolveUri(getRootUrl(), "WEB-INF/classes/"));
        File[] jars = new File(webInf, "lib").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            for (File jar : jars)
                urls.add(UrlUtil.resolveUri(getRootUrl(), "WEB-INF/lib/" + jar.getName()));
        }
        return new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
    }

    public static class AppConfig {
        private final URL mUrl;

        AppConfig(URL url) {
            mUrl = url;
        }

        public URL getDocumentUrl() {
            return mUrl;
        }

        /** context-param name to value; empty when web.xml is missing or unreadable. */
        public Map getContextParamsMap() {
            Map<String, String> result = new LinkedHashMap<>();
            if (!UrlUtil.getUrlFile(mUrl).exists())
                return result;
            try {
                NodeList params = XmlUtil.parse(mUrl).getElementsByTagName("context-param");
                for (int i = 0; i < params.getLength(); i++) {
                    Element param = (Element) params.item(i);
                    Element name = XmlUtil.getFirstNamedElement(param, "param-name");
                    Element value = XmlUtil.getFirstNamedElement(param, "param-value");
                    if (name != null && value != null)
                        result.put(XmlUtil.getTagText(name), XmlUtil.getTagText(value));
                }
            } catch (IOException e) {
                System.err.println("WARNING web.xml: " + e.getMessage());
            }
            return result;
        }
    }
}
