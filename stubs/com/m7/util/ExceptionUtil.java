// Stand-in for the IDE: exception messages, written from the plug-in's calls.
package com.m7.util;

public class ExceptionUtil {
    public static String getExceptionMessage(Throwable t) {
        String msg = t.getMessage();
        return msg != null ? msg : t.toString();
    }
}
