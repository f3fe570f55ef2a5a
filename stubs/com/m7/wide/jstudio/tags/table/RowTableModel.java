// Stand-in for the IDE: the Swing row table's model, written from the plug-in's calls.
package com.m7.wide.jstudio.tags.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table model over a list of {@link RowObject}s. Subclasses give the columns and create new rows.
 */
public abstract class RowTableModel extends AbstractTableModel
{
  private List mRowObjects = new ArrayList();
  private boolean mSortable = true;

  /** Whether the table lets the user sort rows by a column. */
  public void setSortable(boolean sortable)
  {
    mSortable = sortable;
  }

  public boolean isSortable()
  {
    return mSortable;
  }

  public void setRowObjects(List rowObjects)
  {
    mRowObjects = new ArrayList(rowObjects);
    fireTableDataChanged();
  }

  /** The row objects, in row order (the model's own list). */
  public List getRowObjects()
  {
    return mRowObjects;
  }

  /** A new, not yet edited, row object for Add. */
  public abstract RowObject createRowObject();

  /** Appends a row; returns its index. */
  public int insertRow(RowObject obj)
  {
    mRowObjects.add(obj);
    int row = mRowObjects.size() - 1;
    fireTableRowsInserted(row, row);
    return row;
  }

  public void removeRow(int row)
  {
    mRowObjects.remove(row);
    fireTableRowsDeleted(row, row);
  }

  public int getRowCount()
  {
    return mRowObjects.size();
  }

  public Object getValueAt(int row, int col)
  {
    return ((RowObject) mRowObjects.get(row)).getValueAt(col);
  }
}
