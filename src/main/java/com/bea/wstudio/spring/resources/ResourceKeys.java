/*
 * Builds the base names of the action and facet resource bundles by putting the package name that
 * ObjectUtil.getPackageName takes from this class's name in front of a fixed bundle name.
 */
package com.bea.wstudio.spring.resources;

import com.m7.util.ObjectUtil;

public class ResourceKeys {

    public static Class baseClass () {
        return ResourceKeys.class;
    }

    ////////////////////////////////////////////////////////////////////////////
    //  Resource File Names                                                 ///
    ////////////////////////////////////////////////////////////////////////////
    private static final String ACTION_RSRC_FILE_NAME = "action-resources";
    /**
     * The bundle names carry no file extension; only the base-name methods below use them.
     */
    private static final String FACET_RSRC_FILE_NAME = "facet-resources";

    

    
    ////////////////////////////////////////////////////////////////////////////
    //  Static Utility methods                                              ///
    ////////////////////////////////////////////////////////////////////////////

    public static String actionBaseName () {
        // If getPackageName returns "com.bea.wstudio.spring.resources", the result is
        // "com.bea.wstudio.spring.resources.action-resources".
        return new StringBuilder ().append (ObjectUtil.getPackageName (ResourceKeys.class.getName ())).append (".").append (ACTION_RSRC_FILE_NAME).toString ();
    }

    public static String facetBaseName() {
        // Same joining as actionBaseName, only with the facet bundle name.
        return new StringBuilder ().append (ObjectUtil.getPackageName (ResourceKeys.class.getName())).append (".").append (FACET_RSRC_FILE_NAME).toString ();
    }
}
