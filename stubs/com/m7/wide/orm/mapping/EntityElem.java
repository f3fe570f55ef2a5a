// Stand-in for the IDE: a <class> tag of a Hibernate mapping file.
package com.m7.wide.orm.mapping;

import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.ElementIteratorUtil;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.TagElem;

public class EntityElem extends TagElem {
    public EntityElem(Document doc) {
        super(doc);
    }

    public String getBeanClassName() {
        return ElementUtil.getFixedAttrValue(this, "name");
    }

    /** The <id> property, or null. */
    public EntityPropertyElem getPkProperty() {
        return (EntityPropertyElem) ElementIteratorUtil.getFirstTag("id", this);
    }
}
