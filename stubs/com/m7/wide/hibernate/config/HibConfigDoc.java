// Stand-in for the IDE: a hibernate.cfg.xml document (<session-factory> with <property name> and
// <mapping resource>).
package com.m7.wide.hibernate.config;

import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.DocModifierUtil;
import com.m7.wide.mldoc.DocumentMetaData;
import com.m7.wide.mldoc.ElementIteratorUtil;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.mldoc.xml.XmlDocumentUtil;
import com.m7.wide.orm.config.ORMConfigDoc;
import com.m7.wide.webapp.WebApp;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class HibConfigDoc extends ORMConfigDoc {
    public HibConfigDoc(DocumentMetaData metaData, WebApp webApp) {
        super(metaData, webApp);
    }

    private TagElem getSessionFactory() {
        TagElem sf = ElementIteratorUtil.getFirstTag("session-factory", getContentRootTag());
        if (sf == null) {
            sf = createTagElement(null, "session-factory");
            getContentRootTag().appendChild(sf);
        }
        return sf;
    }

    private TagElem findTag(String tag, String attr, String value) {
        for (TagElem elem : ElementIteratorUtil.getTags(tag, getSessionFactory(), TagElem.class)) {
            if (value.equals(ElementUtil.getFixedAttrValue(elem, attr)))
                return elem;
        }
        return null;
    }

    public String getORMPropertyValue(String name) {
        TagElem property = findTag("property", "name", name);
        return property == null ? null : ElementUtil.getTagText(property);
    }

    public void setORMPropertyValue(String name, String value) {
        TagElem property = findTag("property", "name", name);
        if (value == null) {
            if (property != null)
                DocModifierUtil.deleteEntireTag(property);
            return;
        }
        if (property == null) {
            property = createTagElement(null, "property");
            property.setAttributeValue("name", new AttributeValue(name));
            insertBeforeMappings(property);
        }
        ElementUtil.setTagText(property, value);
    }

    /** Properties stand before the first mapping, as the DTD wants. */
    private void insertBeforeMappings(TagElem property) {
        TagElem sf = getSessionFactory();
        TagElem mapping = ElementIteratorUtil.getFirstTag("mapping", sf);
        XmlDocumentUtil.insertTag(property, sf, mapping);
    }

    public Set getMappingResources() {
        Set<String> result = new TreeSet<>();
        for (TagElem mapping : ElementIteratorUtil.getTags("mapping", getSessionFactory(), TagElem.class)) {
            String resource = ElementUtil.getFixedAttrValue(mapping, "resource");
            if (resource != null)
                result.add(resource);
        }
        return result;
    }

    public void addMappingResources(Set resources) {
        Set existing = getMappingResources();
        for (Iterator iter = resources.iterator(); iter.hasNext();) {
            String resource = (String) iter.next();
            if (existing.add(resource)) {
                TagElem mapping = createTagElement(null, "mapping");
                mapping.setAttributeValue("resource", new AttributeValue(resource));
                XmlDocumentUtil.insertTag(mapping, getSessionFactory(), firstAfterMappings());
            }
        }
    }

    /** The first class-cache, collection-cache, event or listener: mappings stand before them, as the DTD wants. */
    private TagElem firstAfterMappings() {
        TagElem sf = getSessionFactory();
        for (int i = 0; i < sf.getChildrenCount(); i++) {
            if (sf.getChild(i) instanceof TagElem
                && sf.getChild(i).getTagDefinition().getName().matches("class-cache|collection-cache|event|listener"))
                return (TagElem) sf.getChild(i);
        }
        return null;
    }

    public void removeMappingResource(String resource) {
        TagElem mapping = findTag("mapping", "resource", resource);
        if (mapping != null)
            DocModifierUtil.deleteEntireTag(mapping);
    }
}
