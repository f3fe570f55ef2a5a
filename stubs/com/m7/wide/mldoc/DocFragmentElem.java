// Stand-in for the IDE: elements gathered to be inserted into a document in one go.
package com.m7.wide.mldoc;

import java.util.ArrayList;
import java.util.List;

public class DocFragmentElem {
    final List<DocumentElement> mElements = new ArrayList<>();

    public DocFragmentElem(Document doc) {
    }

    public DocFragmentElem(TagElem tag) {
        mElements.add(tag);
    }

    public void appendTag(TagElem tag) {
        mElements.add(tag);
    }

    public void appendChild(DocumentElement elem) {
        mElements.add(elem);
    }

    /** Host side: moves the elements into parent before the tag before (null: at the end). */
    public void insertInto(TagElem parent, TagElem before) {
        int index = before == null ? parent.getChildrenCount() : parent.indexOf(before);
        for (DocumentElement elem : mElements)
            parent.insertChild(elem, index++);
        mElements.clear();
    }

    /** Drops whitespace-only text at every depth of the fragment. */
    public void removeWhites() {
        mElements.removeIf(DocFragmentElem::isWhite);
        for (DocumentElement elem : mElements)
            removeWhites(elem);
    }

    private static void removeWhites(DocumentElement elem) {
        if (!(elem instanceof TagElem))
            return;
        TagElem tag = (TagElem) elem;
        for (int i = tag.getChildrenCount() - 1; i >= 0; i--) {
            if (isWhite(tag.getChild(i)))
                tag.removeChild(tag.getChild(i));
            else
                removeWhites(tag.getChild(i));
        }
    }

    private static boolean isWhite(DocumentElement elem) {
        return elem instanceof DocumentElement.TextElem && ((DocumentElement.TextElem) elem).mText.trim().isEmpty();
    }
}
