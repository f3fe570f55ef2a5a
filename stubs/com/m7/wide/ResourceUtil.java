// Stand-in for the IDE: message look-up, written from the plug-in's calls.
package com.m7.wide;

import java.text.MessageFormat;

public abstract class ResourceUtil {
    public abstract String getMessage(String baseName, String key);

    public String getMessage(String baseName, String key, Object... args) {
        return MessageFormat.format(getMessage(baseName, key), args);
    }
}
