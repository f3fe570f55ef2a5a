// Stand-in for the IDE: the Swing check-box list, written from the plug-in's calls.
package com.m7.swing;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * One check box per object, labelled by its toString(). checkedChanged(obj) is called after the
 * user toggles obj.
 */
public class CheckedList
{
  private final List mObjects;
  private final List<JCheckBox> mBoxes = new ArrayList<JCheckBox>();
  private final JPanel mPanel = new JPanel();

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

  public JComponent getComponent()
  {
    return mPanel;
  }

  /** Called after the user checked or unchecked obj. */
  protected void checkedChanged(Object obj)
  {
  }
}
