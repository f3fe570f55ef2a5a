// Stand-in for the IDE: a named <query> of a Hibernate mapping file.
package com.m7.wide.orm.mapping;

import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.ElementIteratorUtil;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.TagElem;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueryElem extends TagElem {
    private static final Pattern PARAM = Pattern.compile(":(\\w+)");

    public QueryElem(Document doc) {
        super(doc);
    }

    public String getQueryName() {
        return ElementUtil.getFixedAttrValue(this, "name");
    }

    /** The document's one mapped class; null when it has none or several. */
    public EntityElem getEntity() {
        List<EntityElem> classes = ElementIteratorUtil.getTags("class", getDocument().getContentRootTag(), EntityElem.class);
        return classes.size() == 1 ? classes.get(0) : null;
    }

    /** The :name parameters of the query text, in order, once each. */
    public String[] getParamNames() {
        Set<String> names = new LinkedHashSet<>();
        String text = ElementUtil.getTagText(this);
        if (text != null) {
            Matcher m = PARAM.matcher(text);
            while (m.find())
                names.add(m.group(1));
        }
        return names.toArray(new String[0]);
    }
}
