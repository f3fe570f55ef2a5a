// Stand-in for the IDE: a tag describing a bean property; the subclass names its name attribute.
package com.m7.wide.jwebapp.beandoc;

import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.TagElem;

public abstract class BeanPropertyElem extends TagElem {
    public BeanPropertyElem(Document doc) {
        super(doc);
    }

    public abstract String getBeanPropertyAttrName();

    public void setBeanPropertyName(String name) {
        setAttributeValue(getBeanPropertyAttrName(), name == null ? null : new AttributeValue(name));
    }
}
