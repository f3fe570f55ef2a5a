// Stand-in for the IDE: class-name and object helpers, written from the plug-in's calls.
package com.m7.util;

public class ObjectUtil {
    /** "a.b.C" gives "a.b"; a name without package gives null. */
    public static String getPackageName(String className) {
        int dot = className.lastIndexOf('.');
        return dot < 0 ? null : className.substring(0, dot);
    }

    public static String getClassName(String className) {
        return className.substring(className.lastIndexOf('.') + 1);
    }

    public static boolean equalObjects(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
