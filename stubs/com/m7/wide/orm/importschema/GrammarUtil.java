// Stand-in for the IDE: English plurals of entity names.
package com.m7.wide.orm.importschema;

public class GrammarUtil {
    /** Category gives Categories, Address gives Addresses, Order gives Orders. */
    public static String pluralise(String noun) {
        String lower = noun.toLowerCase();
        if (lower.endsWith("y") && noun.length() > 1 && "aeiou".indexOf(lower.charAt(lower.length() - 2)) < 0)
            return noun.substring(0, noun.length() - 1) + "ies";
        if (lower.endsWith("s") || lower.endsWith("x") || lower.endsWith("z") || lower.endsWith("ch") || lower.endsWith("sh"))
            return noun + "es";
        return noun + "s";
    }
}
