// Stand-in for the IDE: a tag describing a bean, with property child tags.
package com.m7.wide.jwebapp.beandoc;

import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.TagElem;

public class BeanElem extends TagElem {
    public BeanElem(Document doc) {
        super(doc);
    }

    /** The first property child tag of that name, or null. */
    public BeanPropertyElem getBeanProperty(String name) {
        for (int i = 0; i < getChildrenCount(); i++) {
            DocumentElement child = getChild(i);
            if (child instanceof BeanPropertyElem) {
                BeanPropertyElem property = (BeanPropertyElem) child;
                if (name.equals(ElementUtil.getFixedAttrValue(property, property.getBeanPropertyAttrName())))
                    return property;
            }
        }
        return null;
    }
}
