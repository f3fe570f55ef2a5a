// Stand-in for the IDE: file: URL helpers, written from the plug-in's calls.
package com.m7.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class UrlUtil {
    public static File getUrlFile(URL url) {
        try {
            return new File(url.toURI());
        } catch (URISyntaxException e) {
            return new File(url.getPath());
        }
    }

    /** Resolves uri against base; a file: result is normalised so the same file gives an equal URL. */
    public static URL resolveUri(URL base, String uri) {
        try {
            URL url = new URL(base, uri);
            return "file".equals(url.getProtocol()) ? FileUtil.getFileUrl(getUrlFile(url)) : url;
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(uri, e);
        }
    }

    public static String getUrlFileName(URL url) {
        return getUrlFile(url).getName();
    }

    /** The path of url relative to the folder base, with '/'. */
    public static String makeRelative(URL base, URL url) {
        return FileUtil.getRelative(getUrlFile(base), getUrlFile(url));
    }
}
