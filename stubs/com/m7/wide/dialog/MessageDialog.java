// Stand-in for the IDE: message dialogs (error box, modal message over a component), written from the plug-in's calls.
package com.m7.wide.dialog;

import com.m7.swing.wizard.WizardDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Message dialogs. Types are JOptionPane's (0 error, 1 information, 2 warning, 3 question); the
 * only button set is OK.
 */
public class MessageDialog
{
  /** The last error shown by {@link #showError}, for tests. */
  public static String lastError;

  private final int mType;
  private final Component mContent;
  private JDialog mWindow;
  private boolean mDisposed;

  /** Shows an error message: a JOptionPane under a display, stderr when headless or driven. */
  public static void showError(String msg)
  {
    lastError = msg;
    if (GraphicsEnvironment.isHeadless() || WizardDialog.driver != null)
      System.err.println("Error: " + msg);
    else
      JOptionPane.showMessageDialog(activeWindow(), msg, "Error", JOptionPane.ERROR_MESSAGE);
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
    mDisposed = false;
    if (WizardDialog.driver != null)
    {
      WizardDialog.driver.answer(this);
      return;
    }
    if (GraphicsEnvironment.isHeadless())
    {
      System.err.println("Message: " + contentText());
      return;
    }

    Window owner = activeWindow();
    mWindow = new JDialog(owner, mType == 0 ? "Error" : mType == 2 ? "Warning" : "Message",
        JDialog.DEFAULT_MODALITY_TYPE);
    JPanel panel = new JPanel(new BorderLayout(12, 12));
    panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    Icon icon = UIManager.getIcon(mType == 0 ? "OptionPane.errorIcon"
        : mType == 2 ? "OptionPane.warningIcon"
        : mType == 3 ? "OptionPane.questionIcon" : "OptionPane.informationIcon");
    if (icon != null)
      panel.add(new JLabel(icon), BorderLayout.WEST);
    fitWidth(mContent, 420);
    panel.add(mContent, BorderLayout.CENTER);
    JButton ok = new JButton("OK");
    ok.addActionListener(e -> dispose());
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    buttons.add(ok);
    panel.add(buttons, BorderLayout.SOUTH);
    mWindow.setContentPane(panel);
    mWindow.getRootPane().setDefaultButton(ok);
    mWindow.addWindowListener(new WindowAdapter()
    {
      public void windowOpened(WindowEvent e)
      {
        ok.requestFocusInWindow();
      }
    });
    mWindow.pack();
    mWindow.setLocationRelativeTo(owner);
    if (!mDisposed) // a listener may have disposed it already
      mWindow.setVisible(true); // modal: returns when closed
  }

  /** Closes the dialog. */
  public void dispose()
  {
    mDisposed = true;
    if (mWindow != null)
    {
      mWindow.setVisible(false);
      mWindow.dispose();
    }
  }

  private static Window activeWindow()
  {
    return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
  }

  /** Wraps a long text component (e.g. an HTML pane) to the given width. */
  private static void fitWidth(Component c, int width)
  {
    if (c instanceof JTextComponent && c.getPreferredSize().width > width)
    {
      c.setSize(width, Short.MAX_VALUE);
      int height = c.getPreferredSize().height;
      ((JComponent) c).setPreferredSize(new Dimension(width, height));
    }
  }

  private String contentText()
  {
    if (mContent instanceof JTextComponent)
    {
      Document doc = ((JTextComponent) mContent).getDocument();
      try
      {
        return doc.getText(0, doc.getLength()).trim();
      }
      catch (BadLocationException e)
      {
        return ((JTextComponent) mContent).getText();
      }
    }
    if (mContent instanceof JLabel)
      return ((JLabel) mContent).getText();
    return String.valueOf(mContent);
  }
}
