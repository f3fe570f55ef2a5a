// Stand-in for the IDE: message dialogs (error box, modal message over a component), written from the plug-in's calls.
package com.m7.wide.dialog;

import com.m7.swing.wizard.WizardDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

/** Message dialogs. Types are JOptionPane's (0 error, 1 information, 2 warning); the only button is OK. */
public class MessageDialog
{
  /** The last error shown by {@link #showError}, for tests. */
  public static String lastError;

  private final int mType;
  private final Component mContent;
  private JDialog mWindow;

  /** Shows an error message: a JOptionPane under a display, stderr when headless or driven. */
  public static void showError(String msg)
  {
    lastError = msg;
    if (GraphicsEnvironment.isHeadless() || WizardDialog.driver != null)
      System.err.println("Error: " + msg);
    else
      JOptionPane.showMessageDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
          msg, "Error", JOptionPane.ERROR_MESSAGE);
  }

  /** buttons: the button set; every set shows just OK here. */
  public MessageDialog(int type, int buttons, Component content)
  {
    mType = type;
    mContent = content;
  }

  public Component getContent()
  {
    return mContent;
  }

  /**
   * Shows the content in a modal dialog with an OK button. With WizardDialog.driver set the driver
   * is asked instead; headless, the content's text goes to stderr.
   */
  public void interact()
  {
    if (WizardDialog.driver != null)
      WizardDialog.driver.answer(this);
    else if (GraphicsEnvironment.isHeadless())
      System.err.println("Message: " + (mContent instanceof JTextComponent ? ((JTextComponent) mContent).getText() : mContent));
    else
    {
      // A long HTML text wraps at 420 pixels.
      if (mContent instanceof JTextComponent && mContent.getPreferredSize().width > 420)
      {
        mContent.setSize(420, Short.MAX_VALUE);
        ((JComponent) mContent).setPreferredSize(new Dimension(420, mContent.getPreferredSize().height));
      }
      mWindow = new JOptionPane(mContent, mType).createDialog(
          KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), "Message");
      mWindow.setVisible(true); // modal: returns when closed
    }
  }

  /** Closes the dialog. */
  public void dispose()
  {
    if (mWindow != null)
      mWindow.dispose();
  }
}
