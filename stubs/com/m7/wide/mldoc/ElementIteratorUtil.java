// Stand-in for the IDE: look-ups over the direct child tags of a tag.
package com.m7.wide.mldoc;

import java.util.ArrayList;
import java.util.List;

public class ElementIteratorUtil {
    public static TagElem getFirstTag(String name, TagElem parent) {
        List<TagElem> tags = getTags(name, parent, TagElem.class);
        return tags.isEmpty() ? null : tags.get(0);
    }

    public static <T> List<T> getTags(String name, TagElem parent, Class<T> cls) {
        List<T> result = new ArrayList<>();
        for (int i = 0; i < parent.getChildrenCount(); i++) {
            DocumentElement child = parent.getChild(i);
            if (cls.isInstance(child) && child instanceof TagElem && name.equals(((TagElem) child).mName))
                result.add(cls.cast(child));
        }
        return result;
    }
}
