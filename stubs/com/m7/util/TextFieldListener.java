// Stand-in for the IDE: the text field change listener, written from the plug-in's calls.
package com.m7.util;

/** Told the text of a field after every change. */
public interface TextFieldListener
{
  void textChanged(String text);
}
