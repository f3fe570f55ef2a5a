// Stand-in for the IDE: method descriptor used for method look-ups, written from the plug-in's calls.
package com.m7.util;

/**
 * A method's name, parameter types and return type. A null parameter-type array means "any
 * parameters".
 */
public class MethodInfo
{
    private final String mName;
    private final String[] mParamTypes;
    private final String mReturnType;

    public MethodInfo( String name, String[] paramTypes, String returnType )
    {
        mName = name;
        mParamTypes = paramTypes;
        mReturnType = returnType;
    }

    public String getName()
    {
        return mName;
    }

    public String[] getParamTypes()
    {
        return mParamTypes;
    }

    public String getReturnType()
    {
        return mReturnType;
    }
}
