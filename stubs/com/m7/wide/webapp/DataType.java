// Stand-in for the IDE: a Java data type, written from the plug-in's calls.
package com.m7.wide.webapp;

public class DataType {
    private final String mName;

    public DataType(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
