// Stand-in for the IDE: tag editing information handed to tag editors, written from the plug-in's calls.
package com.m7.wide.tagedit;

/** Information about how a tag is edited; the plug-in uses none of it. */
public class TagEditInfo
{
}
