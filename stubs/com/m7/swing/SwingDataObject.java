// Stand-in for the IDE: a labelled data item for Swing lists, written from the plug-in's calls.
package com.m7.swing;

/** Wraps a data object with the label lists show; sorts by label. */
public class SwingDataObject implements Comparable
{
  private final Object mData;
  private final String mLabel;

  public SwingDataObject(Object data, String label)
  {
    mData = data;
    mLabel = label;
  }

  public Object getData()
  {
    return mData;
  }

  public int compareTo(Object other)
  {
    return String.valueOf(mLabel).compareTo(String.valueOf(((SwingDataObject) other).mLabel));
  }

  public String toString()
  {
    return mLabel;
  }
}
