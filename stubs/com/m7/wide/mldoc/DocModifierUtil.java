// Stand-in for the IDE: document edits.
package com.m7.wide.mldoc;

public class DocModifierUtil {
    /** Removes the tag, with all it holds, from its parent. */
    public static void deleteEntireTag(TagElem tag) {
        if (tag.getParent() != null)
            tag.getParent().removeChild(tag);
    }
}
