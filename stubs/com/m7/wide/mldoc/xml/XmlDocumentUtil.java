// Stand-in for the IDE: inserting tags into an XML document.
package com.m7.wide.mldoc.xml;

import com.m7.wide.mldoc.DocFragmentElem;
import com.m7.wide.mldoc.TagElem;

public class XmlDocumentUtil {
    /** Moves the fragment's elements into parent before the tag before (null: at the end). */
    public static void insertTagFragment(DocFragmentElem fragment, TagElem parent, TagElem before) {
        fragment.insertInto(parent, before);
    }

    /** Inserts tag into parent before the tag before (null: at the end); returns the inserted tag. */
    public static TagElem insertTag(TagElem tag, TagElem parent, TagElem before) {
        insertTagFragment(new DocFragmentElem(tag), parent, before);
        return tag;
    }
}
