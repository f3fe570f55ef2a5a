// Stand-in for the IDE: the Swing check-box list, written from the plug-in's calls.
package com.m7.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;

/**
 * One check box per object, labelled by its toString(). checkedChanged(obj) is called after the
 * user toggles obj.
 */
public class CheckedList
{
  private final List mObjects;
  private final List<JCheckBox> mBoxes = new ArrayList<JCheckBox>();
  private final JPanel mPanel = new BoxPanel();

  public CheckedList(List objects)
  {
    mObjects = new ArrayList(objects);
    mPanel.setLayout(new BoxLayout(mPanel, BoxLayout.Y_AXIS));
    mPanel.setBackground(Color.WHITE);
    for (Object obj : mObjects)
    {
      JCheckBox box = new JCheckBox(String.valueOf(obj));
      box.setOpaque(false);
      box.addActionListener(e -> checkedChanged(obj)); // user clicks only
      mBoxes.add(box);
      mPanel.add(box);
    }
  }

  /** The checked objects, in list order. */
  public List getChecked()
  {
    List checked = new ArrayList();
    for (int i = 0; i < mObjects.size(); i++)
    {
      if (mBoxes.get(i).isSelected())
        checked.add(mObjects.get(i));
    }
    return checked;
  }

  /** Checks exactly the given objects (no checkedChanged calls). */
  public void setChecked(List checked)
  {
    for (int i = 0; i < mObjects.size(); i++)
      mBoxes.get(i).setSelected(checked.contains(mObjects.get(i)));
  }

  /** Host side (tests): sets obj's box as a user click would, then calls checkedChanged(obj). */
  public void setChecked(Object obj, boolean checked)
  {
    int i = mObjects.indexOf(obj);
    if (i < 0)
      throw new IllegalArgumentException("Not in the list: " + obj);
    mBoxes.get(i).setSelected(checked);
    checkedChanged(obj);
  }

  public JComponent getComponent()
  {
    return mPanel;
  }

  /** Called after the user checked or unchecked obj. */
  protected void checkedChanged(Object obj)
  {
  }

  /** Scrolls a box at a time and tracks the viewport width. */
  private static class BoxPanel extends JPanel implements Scrollable
  {
    public Dimension getPreferredScrollableViewportSize()
    {
      Dimension d = getPreferredSize();
      return new Dimension(Math.max(d.width, 200), Math.max(Math.min(d.height, 200), 60));
    }

    public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction)
    {
      return getComponentCount() > 0 ? getComponent(0).getPreferredSize().height : 16;
    }

    public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction)
    {
      return visible.height;
    }

    public boolean getScrollableTracksViewportWidth()
    {
      return true;
    }

    public boolean getScrollableTracksViewportHeight()
    {
      // Fill a taller viewport, so the white background reaches the bottom
      return getParent() instanceof JViewport && getParent().getHeight() > getPreferredSize().height;
    }
  }
}
