// Stand-in for the IDE: an XML tag of a document, with attributes in document order and children.
package com.m7.wide.mldoc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TagElem extends DocumentElement {
    String mName;
    private Map<String, String> mAttributes = new LinkedHashMap<>();
    private List<DocumentElement> mChildren = new ArrayList<>();

    public TagElem(Document doc) {
        super(doc);
    }

    public TagDefinition getTagDefinition() {
        return new TagDefinition(mName);
    }

    public AttributeValue getAttributeValue(String name) {
        String value = mAttributes.get(name);
        return value == null ? null : new AttributeValue(value);
    }

    /** A null value removes the attribute. */
    public void setAttributeValue(String name, AttributeValue value) {
        if (value == null)
            mAttributes.remove(name);
        else
            mAttributes.put(name, value.getValue());
    }

    public int getChildrenCount() {
        return mChildren.size();
    }

    public DocumentElement getChild(int index) {
        return mChildren.get(index);
    }

    public void appendChild(DocumentElement child) {
        insertChild(child, mChildren.size());
    }

    void insertChild(DocumentElement child, int index) {
        if (child.mParent != null)
            child.mParent.removeChild(child);
        child.mParent = this;
        mChildren.add(index, child);
    }

    int indexOf(DocumentElement child) {
        return mChildren.indexOf(child);
    }

    void removeChild(DocumentElement child) {
        mChildren.remove(child);
        child.mParent = null;
    }

    public Object clone() {
        TagElem copy = (TagElem) super.clone();
        copy.mAttributes = new LinkedHashMap<>(mAttributes);
        copy.mChildren = new ArrayList<>();
        for (DocumentElement child : mChildren)
            copy.appendChild((DocumentElement) child.clone());
        return copy;
    }

    void write(StringBuilder out, String indent) {
        out.append(indent).append('<').append(mName);
        for (Map.Entry<String, String> attr : mAttributes.entrySet())
            out.append(' ').append(attr.getKey()).append("=\"").append(escape(attr.getValue())).append('"');
        if (mChildren.isEmpty()) {
            out.append("/>\n");
            return;
        }
        if (mChildren.size() == 1 && mChildren.get(0) instanceof TextElem) {
            out.append('>').append(escape(((TextElem) mChildren.get(0)).mText.trim()));
        } else {
            out.append(">\n");
            for (DocumentElement child : mChildren)
                child.write(out, indent + "    ");
            out.append(indent);
        }
        out.append("</").append(mName).append(">\n");
    }
}
