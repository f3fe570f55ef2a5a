// Stand-in for the IDE: build flavour, written from the plug-in's calls.
package com.m7.util;

public class DebugUtil {
    /** A debug build is asked for with -Dwide.debug=true. */
    public static boolean isDebugBuild() {
        return Boolean.getBoolean("wide.debug");
    }
}
