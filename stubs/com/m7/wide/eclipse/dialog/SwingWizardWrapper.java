// Stand-in for the IDE: the wrapper that registers a Swing wizard as an Eclipse wizard, written from the plug-in's calls.
package com.m7.wide.eclipse.dialog;

import com.m7.swing.wizard.Wizard;

/** Holds a Swing wizard; the host gets it back to run it. */
public class SwingWizardWrapper
{
  private final Wizard mWizard;

  public SwingWizardWrapper(Wizard wizard)
  {
    mWizard = wizard;
  }

  /** Host side: the wrapped wizard. */
  public Wizard getWizard()
  {
    return mWizard;
  }
}
