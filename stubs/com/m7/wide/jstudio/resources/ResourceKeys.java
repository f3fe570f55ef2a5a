// Stand-in for the IDE: the host's resource bundle name, written from the plug-in's calls.
package com.m7.wide.jstudio.resources;

public class ResourceKeys
{
  /** Base name of the host's bundle (resources.properties next to this class). */
  public static String baseName()
  {
    return "com.m7.wide.jstudio.resources.resources";
  }
}
