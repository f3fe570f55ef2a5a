// Stand-in for the IDE: method descriptor used for method look-ups, written from the plug-in's calls.
package com.m7.util;

/** A method's name, parameter types and return type; the look-ups here use the name. */
public class MethodInfo
{
    private final String mName;

    public MethodInfo( String name, String[] paramTypes, String returnType )
    {
        mName = name;
    }

    public String getName()
    {
        return mName;
    }
}
