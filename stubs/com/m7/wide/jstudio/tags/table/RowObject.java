// Stand-in for the IDE: a row of the Swing row table, written from the plug-in's calls.
package com.m7.wide.jstudio.tags.table;

/** One row of a {@link RowTableModel}. */
public interface RowObject
{
  Object getValueAt(int col);

  void setValueAt(int col, Object value);

  /** Lets the user edit the row; true when the edit was completed. */
  boolean editRow();
}
