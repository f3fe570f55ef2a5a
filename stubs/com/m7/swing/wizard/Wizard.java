// Stand-in for the IDE: the Swing wizard (its pages and finish step), written from the plug-in's calls.
package com.m7.swing.wizard;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A wizard: a window title, an ordered list of pages and a finish step. {@link WizardDialog} runs it.
 */
public abstract class Wizard
{
  private String mWindowTitle;
  private final List<WizardPage> mPages = new ArrayList<WizardPage>();
  /** The dialog running this wizard; set by WizardDialog. */
  WizardDialog mDialog;

  public void setWindowTitle(String title)
  {
    mWindowTitle = title;
  }

  public String getWindowTitle()
  {
    return mWindowTitle;
  }

  public void addPage(WizardPage page)
  {
    mPages.add(page);
  }

  /** The pages in the order they were added. */
  public List<WizardPage> getPages()
  {
    return Collections.unmodifiableList(mPages);
  }

  /** Called by WizardDialog.interact before the wizard is shown; adds nothing by default. */
  public void addPages()
  {
  }

  public boolean needsProgress()
  {
    return false;
  }

  /** Size of the page area, or null for the pages' own preferred size. */
  public Dimension getPreferredPageDimension()
  {
    return null;
  }

  /** Does the wizard's work; the dialog closes only when this returns true. */
  public abstract boolean performFinish();

  public WizardDialog getWizardDialog()
  {
    return mDialog;
  }

  /** A message saying why the wizard cannot run, or null when it can. */
  public String getAvailabilityError()
  {
    return null;
  }
}
