// Stand-in for the IDE: a page of the Swing wizard, written from the plug-in's calls.
package com.m7.swing.wizard;

import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * A wizard page: a panel with a title, a description, an error and a warning, and a completeness
 * flag. Its contents are created once, just before it is first shown. The dialog shows the error,
 * else the warning, else the description.
 */
public abstract class WizardPage extends JPanel
{
  protected static final Border EMPTY_BORDER = new EmptyBorder(10, 10, 10, 10);

  private String mTitle;
  private String mDescription;
  private String mError;
  private String mWarning;
  private boolean mComplete = true;
  private boolean mContentsCreated;
  /** The dialog showing this page; set by WizardDialog. */
  WizardDialog mDialog;

  public void setTitle(String title)
  {
    mTitle = title;
    changed();
  }

  public String getTitle()
  {
    return mTitle;
  }

  public void setDescription(String description)
  {
    mDescription = description;
    changed();
  }

  public String getDescription()
  {
    return mDescription;
  }

  public void setPageComplete(boolean complete)
  {
    mComplete = complete;
    changed();
  }

  public boolean isPageComplete()
  {
    return mComplete;
  }

  /** Sets the error message; null clears it. */
  public void setError(String error)
  {
    mError = error;
    changed();
  }

  public String getError()
  {
    return mError;
  }

  /** Sets the warning message; null clears it. */
  public void setWarning(String warning)
  {
    mWarning = warning;
    changed();
  }

  public String getWarning()
  {
    return mWarning;
  }

  /** Builds the page's components; called once, before the page is first shown. */
  protected abstract void createContents();

  /** Host side: creates the contents if that has not been done yet. */
  public void ensureContents()
  {
    if (!mContentsCreated)
    {
      mContentsCreated = true;
      createContents();
    }
  }

  private void changed()
  {
    if (mDialog != null)
      mDialog.pageChanged(this);
  }
}
