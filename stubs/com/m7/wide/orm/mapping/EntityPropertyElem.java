// Stand-in for the IDE: a property tag of a mapped class; its type attribute is a Java type name.
package com.m7.wide.orm.mapping;

import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.webapp.DataType;

public class EntityPropertyElem extends TagElem {
    public EntityPropertyElem(Document doc) {
        super(doc);
    }

    public DataType getDataType() {
        String type = ElementUtil.getFixedAttrValue(this, "type");
        return type == null ? null : new DataType(type);
    }
}
