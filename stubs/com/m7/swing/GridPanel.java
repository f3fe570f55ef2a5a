// Stand-in for the IDE: the Swing form panel (GridBag rows), written from the plug-in's calls.
package com.m7.swing;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A form filled row by row over a fixed number of columns. Each component takes span cells; it
 * wraps to the next row when the row has no room left. leftInset/topInset add space (in pixels,
 * negative pulls closer) to the usual gap. Components always stretch across their cells; the
 * weights (or the fill flags: true = weight 1) say which columns and rows take extra space. When no
 * weight is given, labels and buttons keep their size and other components (fields, combos,
 * panels) take the extra width. A trailing filler keeps the rows at the top left.
 */
public class GridPanel extends JPanel
{
  private static final int GAP = 5;

  private final int mColumns;
  private int mRow;
  private int mCol;
  private boolean mHasWeightX;
  private boolean mHasWeightY;
  private final Component mFiller = Box.createGlue();

  public GridPanel(int columns)
  {
    super(new GridBagLayout());
    mColumns = Math.max(1, columns);
  }

  public Component add(Component comp)
  {
    return add(comp, 1);
  }

  public Component add(Component comp, int span)
  {
    return add(comp, span, 0, 0);
  }

  public Component add(Component comp, int span, int leftInset, int topInset)
  {
    boolean grows = !(comp instanceof JLabel || comp instanceof AbstractButton);
    return place(comp, span, leftInset, topInset, grows ? 1.0 : 0.0, 0.0);
  }

  public Component add(Component comp, int span, int leftInset, int topInset,
      boolean fillHorizontal, boolean fillVertical)
  {
    return place(comp, span, leftInset, topInset, fillHorizontal ? 1.0 : 0.0, fillVertical ? 1.0 : 0.0);
  }

  public Component add(Component comp, int span, int leftInset, int topInset, double weightX,
      double weightY)
  {
    return place(comp, span, leftInset, topInset, weightX, weightY);
  }

  private Component place(Component comp, int span, int leftInset, int topInset, double weightX,
      double weightY)
  {
    span = Math.max(1, Math.min(span, mColumns));
    if (mCol + span > mColumns)
    {
      mRow++;
      mCol = 0;
    }

    GridBagConstraints c = new GridBagConstraints();
    c.gridx = mCol;
    c.gridy = mRow;
    c.gridwidth = span;
    c.weightx = weightX;
    c.weighty = weightY;
    c.fill = weightY > 0 ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets((mRow > 0 ? GAP : 0) + topInset, (mCol > 0 ? GAP : 0) + leftInset, 0, 0);
    // An empty text field has almost no width of its own
    if (comp instanceof JTextField && ((JTextField) comp).getColumns() == 0)
      c.ipadx = 80;
    super.add(comp, c);

    mHasWeightX |= weightX > 0;
    mHasWeightY |= weightY > 0;
    mCol += span;
    if (mCol >= mColumns)
    {
      mRow++;
      mCol = 0;
    }
    placeFiller();
    return comp;
  }

  /** An empty cell after the last row and column that takes the extra space no one else takes. */
  private void placeFiller()
  {
    remove(mFiller);
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = mColumns;
    c.gridy = mCol == 0 ? mRow : mRow + 1;
    c.weightx = mHasWeightX ? 0.0 : 1.0;
    c.weighty = mHasWeightY ? 0.0 : 1.0;
    super.add(mFiller, c);
  }
}
