// Stand-in for the IDE: the Swing row table with Add/Edit/Remove, written from the plug-in's calls.
package com.m7.wide.jstudio.tags.table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A table of row objects with Add, Edit and Remove buttons. Add creates a row object and inserts it
 * when its editRow() completes; Edit calls the selected row's editRow(); Remove removes the
 * selected row. Double-clicking a row edits it.
 */
public class RowTablePanel extends JPanel
{
  private final RowTableModel mModel;
  private final JTable mTable;
  private final JButton mEditButton = new JButton("Edit...");
  private final JButton mRemoveButton = new JButton("Remove");

  public RowTablePanel(RowTableModel model)
  {
    super(new BorderLayout(5, 0));
    mModel = model;
    mTable = new JTable(model);
    mTable.setAutoCreateRowSorter(model.isSortable());
    mTable.setPreferredScrollableViewportSize(new Dimension(360, 140));
    mTable.setFillsViewportHeight(true);
    mTable.getSelectionModel().addListSelectionListener(e -> syncButtons());
    mTable.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        int row = selectedRow();
        if (e.getClickCount() == 2 && row >= 0)
          edit(row);
      }
    });

    JButton addButton = new JButton("Add...");
    addButton.addActionListener(e -> add());
    mEditButton.addActionListener(e -> {
      if (selectedRow() >= 0)
        edit(selectedRow());
    });
    mRemoveButton.addActionListener(e -> {
      if (selectedRow() >= 0)
        remove(selectedRow());
    });
    JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 5));
    buttons.add(addButton);
    buttons.add(mEditButton);
    buttons.add(mRemoveButton);
    JPanel buttonColumn = new JPanel(new BorderLayout());
    buttonColumn.add(buttons, BorderLayout.NORTH);

    add(new JScrollPane(mTable), BorderLayout.CENTER);
    add(buttonColumn, BorderLayout.EAST);
    syncButtons();
  }

  public JTable getTable()
  {
    return mTable;
  }

  /** Host side: Add, as the button does. */
  public void add()
  {
    RowObject obj = mModel.createRowObject();
    if (obj.editRow())
    {
      int row = mModel.insertRow(obj);
      int viewRow = mTable.convertRowIndexToView(row);
      if (viewRow >= 0)
        mTable.getSelectionModel().setSelectionInterval(viewRow, viewRow);
    }
    syncButtons();
  }

  /** Host side: Edit of the given model row, as the button does. */
  public void edit(int row)
  {
    RowObject obj = (RowObject) mModel.getRowObjects().get(row);
    if (obj.editRow())
      mModel.fireTableRowsUpdated(row, row);
  }

  /** Host side: Remove of the given model row, as the button does. */
  public void remove(int row)
  {
    mModel.removeRow(row);
    syncButtons();
  }

  /**
   * remove(int) above means a table row here, but Container.remove(Component) calls remove(int) for
   * a child index: keep removing children working.
   */
  public void remove(Component comp)
  {
    if (comp.getParent() == this)
      super.remove(getComponentZOrder(comp));
  }

  /** The selected row as a model index, or -1. */
  private int selectedRow()
  {
    int viewRow = mTable.getSelectedRow();
    return viewRow < 0 ? -1 : mTable.convertRowIndexToModel(viewRow);
  }

  private void syncButtons()
  {
    boolean selected = mTable.getSelectedRow() >= 0;
    mEditButton.setEnabled(selected);
    mRemoveButton.setEnabled(selected);
  }
}
