// Stand-in for the IDE: Java type-name helpers, written from the plug-in's calls.
package com.m7.util;

import java.util.Map;

public class TypeUtil {
    private static final Map<String, String> WRAPPERS = Map.of(
        "boolean", "java.lang.Boolean", "byte", "java.lang.Byte", "char", "java.lang.Character",
        "short", "java.lang.Short", "int", "java.lang.Integer", "long", "java.lang.Long",
        "float", "java.lang.Float", "double", "java.lang.Double");

    public static boolean isPrimitive(String typeName) {
        return WRAPPERS.containsKey(typeName);
    }

    public static String primitiveToClass(String typeName) {
        return WRAPPERS.get(typeName);
    }

    /** Drops an implicit java.lang. package: "java.lang.Long" gives "Long". */
    public static String unQualifyImplicit(String className) {
        if (className.startsWith("java.lang.") && className.indexOf('.', 10) < 0)
            return className.substring(10);
        return className;
    }
}
