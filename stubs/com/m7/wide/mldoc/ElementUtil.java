// Stand-in for the IDE: tag attribute and text helpers.
package com.m7.wide.mldoc;

public class ElementUtil {
    public static String getFixedAttrValue(TagElem tag, String name) {
        AttributeValue value = tag.getAttributeValue(name);
        return value == null ? null : value.getValue();
    }

    public static boolean getFixedBooleanAttrValue(TagElem tag, String name) {
        return "true".equals(getFixedAttrValue(tag, name));
    }

    /** Appends child as the last child of parent. */
    public static void appendEndedTag(TagElem parent, TagElem child) {
        parent.appendChild(child);
    }

    /** The tag's text, trimmed; null when empty. */
    public static String getTagText(TagElem tag) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < tag.getChildrenCount(); i++) {
            if (tag.getChild(i) instanceof DocumentElement.TextElem)
                text.append(((DocumentElement.TextElem) tag.getChild(i)).mText);
        }
        String s = text.toString().trim();
        return s.isEmpty() ? null : s;
    }

    /** Replaces the tag's children with the text. */
    public static void setTagText(TagElem tag, String text) {
        while (tag.getChildrenCount() > 0)
            tag.removeChild(tag.getChild(0));
        if (text != null)
            tag.appendChild(new DocumentElement.TextElem(tag.getDocument(), text));
    }
}
