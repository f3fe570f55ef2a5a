// Stand-in for the IDE: the value of a tag attribute.
package com.m7.wide.mldoc;

public class AttributeValue {
    private final String mValue;

    public AttributeValue(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
