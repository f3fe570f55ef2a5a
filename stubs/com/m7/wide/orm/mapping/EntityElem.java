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

    /** The class name; a name without a dot is in the mapping's package, as Hibernate has it. */
    public String getBeanClassName() {
        String name = ElementUtil.getFixedAttrValue(this, "name");
        String pkg = ElementUtil.getFixedAttrValue(getDocument().getContentRootTag(), "package");
        return name == null || name.contains(".") || pkg == null ? name : pkg + '.' + name;
    }

    /** The <id> property, or null. */
    public EntityPropertyElem getPkProperty() {
        return (EntityPropertyElem) ElementIteratorUtil.getFirstTag("id", this);
    }
}
