// Stand-in for the IDE: string helpers, written from the plug-in's calls.
package com.m7.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class StringUtil {
    /** Splits str at each separator; null for a null string. */
    public static List strToList(String str, char separator, boolean trim) {
        if (str == null)
            return null;
        List result = new ArrayList();
        int start = 0;
        while (true) {
            int end = str.indexOf(separator, start);
            String part = end < 0 ? str.substring(start) : str.substring(start, end);
            result.add(trim ? part.trim() : part);
            if (end < 0)
                return result;
            start = end + 1;
        }
    }

    public static List strToList(String str, char separator) {
        return strToList(str, separator, false);
    }

    public static String listToStr(Collection list, String separator) {
        StringBuilder buffer = new StringBuilder();
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            buffer.append(iter.next());
            if (iter.hasNext())
                buffer.append(separator);
        }
        return buffer.toString();
    }

    public static String initUpper(String s) {
        return s == null || s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public static String initLower(String s) {
        return s == null || s.isEmpty() ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    public static String nullIfEmpty(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    public static String strReplace(String str, String pattern, String replacement) {
        return str.replace(pattern, replacement);
    }

    public static String doubleQuote(String s) {
        return '"' + s + '"';
    }
}
