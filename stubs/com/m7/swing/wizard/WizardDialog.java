// Stand-in for the IDE: the Swing wizard dialog (and its test seam), written from the plug-in's calls.
package com.m7.swing.wizard;

import com.m7.wide.ITaskProgress;
import com.m7.wide.RunnableWithProgress;
import com.m7.wide.dialog.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Runs a {@link Wizard} (Back, Next, Finish, Cancel) or a single {@link WizardPage} (OK, Cancel).
 * The logic lives in this object and the Swing buttons call it, so the same logic runs headless.
 * With {@link #driver} set (tests, or headless hosts) no window opens: the driver is handed this
 * object and works its buttons; the outcome is the dialog's own.
 */
public class WizardDialog
{
  /** Test seam: answers a dialog instead of a person (a wizard's answer is not read). */
  public interface Driver
  {
    Object answer(Object asked);
  }

  /** When set, dialogs do not open windows but ask this driver. */
  public static Driver driver;

  private final Wizard mWizard;          // null for a single page
  private final List<WizardPage> mPages;
  private final String mTitle;
  private int mCurrent = -1;
  private boolean mFinished;

  // Window parts; null when there is no window
  private JDialog mWindow;
  private JPanel mPageHolder;
  private JLabel mTitleLabel;
  private JLabel mMessageLabel;
  private JButton mBackButton;
  private JButton mNextButton;
  private JButton mFinishButton;
  private JButton mCancelButton;
  private JProgressBar mProgressBar;

  private WizardDialog(Wizard wizard, List<WizardPage> pages, String title)
  {
    mWizard = wizard;
    mPages = pages;
    mTitle = title;
    if (wizard != null)
      wizard.mDialog = this;
    for (WizardPage page : pages)
      page.mDialog = this;
  }

  /**
   * Runs the wizard. Refuses with its availability error, if any. Returns true when it was finished.
   */
  public static boolean interact(Wizard wizard)
  {
    String error = wizard.getAvailabilityError();
    if (error != null)
    {
      MessageDialog.showError(error);
      return false;
    }
    wizard.addPages();
    return new WizardDialog(wizard, wizard.getPages(), wizard.getWindowTitle()).run();
  }

  /** Shows one page with OK and Cancel. Returns true on OK. */
  public static boolean interact(WizardPage page, String title)
  {
    return new WizardDialog(null, Collections.singletonList(page), title).run();
  }

  private boolean run()
  {
    if (driver != null)
    {
      if (!mPages.isEmpty())
        showPage(0);
      driver.answer(this);
      return mFinished;
    }
    if (GraphicsEnvironment.isHeadless())
    {
      System.err.println("Dialog not shown (headless): " + mTitle);
      return false;
    }
    if (SwingUtilities.isEventDispatchThread())
      openWindow();
    else
    {
      try
      {
        SwingUtilities.invokeAndWait(this::openWindow);
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
      }
      catch (InvocationTargetException e)
      {
        Throwable cause = e.getCause();
        if (cause instanceof RuntimeException)
          throw (RuntimeException) cause;
        if (cause instanceof Error)
          throw (Error) cause;
        throw new RuntimeException(cause);
      }
    }
    return mFinished;
  }

  // ----------------------------------------------------------------------
  // The logic, shared by the buttons and by tests
  // ----------------------------------------------------------------------

  /** The wizard, or null for a single-page dialog. */
  public Wizard getWizard()
  {
    return mWizard;
  }

  public WizardPage getCurrentPage()
  {
    return mCurrent < 0 ? null : mPages.get(mCurrent);
  }

  /** Makes page i current, creating its contents first if needed. */
  public void showPage(int i)
  {
    WizardPage page = mPages.get(i);
    page.ensureContents();
    mCurrent = i;
    if (mWindow != null)
    {
      mPageHolder.removeAll();
      mPageHolder.add(page, BorderLayout.CENTER);
      mPageHolder.revalidate();
      mPageHolder.repaint();
      if (mWindow.isShowing())
      {
        // Grow the window if the new page needs more room
        Dimension pref = mWindow.getPreferredSize();
        Dimension size = mWindow.getSize();
        if (pref.width > size.width || pref.height > size.height)
          mWindow.setSize(Math.max(pref.width, size.width), Math.max(pref.height, size.height));
      }
    }
    refresh();
  }

  public boolean canGoBack()
  {
    return mWizard != null && mCurrent > 0;
  }

  public boolean canGoNext()
  {
    return mWizard != null && mCurrent >= 0 && mCurrent < mPages.size() - 1
        && getCurrentPage().isPageComplete();
  }

  /** The current page is complete and so is every page after it (or it is the last one). */
  public boolean canFinish()
  {
    if (mCurrent < 0)
      return mWizard != null && mPages.isEmpty();
    for (int i = mCurrent; i < mPages.size(); i++)
    {
      if (!mPages.get(i).isPageComplete())
        return false;
    }
    return true;
  }

  public boolean back()
  {
    if (!canGoBack())
      return false;
    showPage(mCurrent - 1);
    return true;
  }

  public boolean next()
  {
    if (!canGoNext())
      return false;
    showPage(mCurrent + 1);
    return true;
  }

  /**
   * Finishes: runs the wizard's performFinish and closes when it returns true. For a single page
   * this is the same as OK. Returns the outcome.
   */
  public boolean finish()
  {
    if (mWizard == null)
      return ok();
    if (!canFinish())
      return false;
    if (!mWizard.performFinish())
      return false;
    mFinished = true;
    close();
    return true;
  }

  /** OK of a single-page dialog (Finish for a wizard): closes when the page is complete. */
  public boolean ok()
  {
    if (mWizard != null)
      return finish();
    if (!canFinish())
      return false;
    mFinished = true;
    close();
    return true;
  }

  public void cancel()
  {
    mFinished = false;
    close();
  }

  /** The line the header shows: the page's error, else its warning, else its description. */
  public String getMessage()
  {
    WizardPage page = getCurrentPage();
    if (page == null)
      return null;
    if (page.getError() != null)
      return page.getError();
    if (page.getWarning() != null)
      return page.getWarning();
    return page.getDescription();
  }

  /**
   * Runs r now, in the calling thread, with a progress that shows its messages in the message line
   * (when there is a window) and prints them to stdout.
   */
  public void progress(RunnableWithProgress r, boolean cancelable)
  {
    ITaskProgress progress = new ITaskProgress()
    {
      private int mTotal;
      private int mDone;

      public void start(String name, int totalTasks)
      {
        mTotal = totalTasks;
        mDone = 0;
        if (name != null && name.length() != 0)
          showProgressMessage(name);
        showProgressBar(mDone, mTotal);
      }

      public void setMessage(String message)
      {
        showProgressMessage(message);
      }

      public void tasksCompleted(int count)
      {
        mDone += count;
        showProgressBar(mDone, mTotal);
      }
    };
    setButtonsEnabled(false);
    try
    {
      r.run(progress);
    }
    finally
    {
      if (mProgressBar != null)
        mProgressBar.setValue(0);
      refresh();
    }
  }

  private void showProgressMessage(String message)
  {
    System.out.println(message);
    if (mWindow != null)
    {
      mMessageLabel.setForeground(Color.BLACK);
      mMessageLabel.setText(toHtml(message));
      mMessageLabel.paintImmediately(mMessageLabel.getVisibleRect());
    }
  }

  private void showProgressBar(int done, int total)
  {
    if (mProgressBar != null)
    {
      mProgressBar.setMaximum(Math.max(total, 1));
      mProgressBar.setValue(Math.min(done, Math.max(total, 1)));
      mProgressBar.paintImmediately(mProgressBar.getVisibleRect());
    }
  }

  /** Called by a page of this dialog when its state changed. */
  void pageChanged(WizardPage page)
  {
    if (page == getCurrentPage())
      refresh();
    else if (mWindow != null)
      refreshButtons();
  }

  private void close()
  {
    if (mWindow != null)
    {
      mWindow.setVisible(false);
      mWindow.dispose();
    }
  }

  // ----------------------------------------------------------------------
  // The window
  // ----------------------------------------------------------------------

  private void openWindow()
  {
    Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    mWindow = new JDialog(owner, mTitle, JDialog.DEFAULT_MODALITY_TYPE);
    mWindow.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    mWindow.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        cancel();
      }
    });

    // Header: title and message line
    JPanel header = new JPanel(new BorderLayout(0, 4));
    header.setBackground(Color.WHITE);
    header.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY),
        BorderFactory.createEmptyBorder(8, 10, 8, 10)));
    mTitleLabel = new JLabel(" ");
    mTitleLabel.setFont(mTitleLabel.getFont().deriveFont(Font.BOLD));
    mMessageLabel = new JLabel(" ");
    mMessageLabel.setFont(mMessageLabel.getFont().deriveFont(Font.PLAIN));
    header.add(mTitleLabel, BorderLayout.NORTH);
    header.add(mMessageLabel, BorderLayout.CENTER);

    // The page
    mPageHolder = new JPanel(new BorderLayout());
    Dimension pageSize = mWizard != null ? mWizard.getPreferredPageDimension() : null;
    if (pageSize != null)
      mPageHolder.setPreferredSize(pageSize);

    // Buttons
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    if (mWizard != null)
    {
      mBackButton = button("< Back", this::back);
      mNextButton = button("Next >", this::next);
      mFinishButton = button("Finish", this::finish);
      buttons.add(mBackButton);
      buttons.add(mNextButton);
    }
    else
      mFinishButton = button("OK", this::ok);
    buttons.add(mFinishButton);
    mCancelButton = button("Cancel", this::cancel);
    buttons.add(mCancelButton);

    JPanel footer = new JPanel(new BorderLayout());
    footer.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
    if (mWizard != null && mWizard.needsProgress())
    {
      mProgressBar = new JProgressBar();
      JPanel barPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      barPanel.add(mProgressBar);
      footer.add(barPanel, BorderLayout.WEST);
    }
    footer.add(buttons, BorderLayout.EAST);

    JPanel content = new JPanel(new BorderLayout());
    content.add(header, BorderLayout.NORTH);
    content.add(mPageHolder, BorderLayout.CENTER);
    content.add(footer, BorderLayout.SOUTH);
    content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
    content.getActionMap().put("cancel", new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        cancel();
      }
    });
    mWindow.setContentPane(content);

    if (!mPages.isEmpty())
      showPage(0);
    else
      refresh();
    mWindow.pack();
    mWindow.setLocationRelativeTo(owner);
    mWindow.setVisible(true); // modal: returns when closed
  }

  private static JButton button(String label, Runnable action)
  {
    JButton button = new JButton(label);
    button.addActionListener(e -> action.run());
    return button;
  }

  private void refresh()
  {
    if (mWindow == null)
      return;
    WizardPage page = getCurrentPage();
    String title = page != null && page.getTitle() != null ? page.getTitle() : mTitle;
    mTitleLabel.setText(title == null || title.length() == 0 ? " " : title);
    String message = getMessage();
    Color color = Color.BLACK;
    if (page != null && page.getError() != null)
      color = new Color(0xC0, 0, 0);
    else if (page != null && page.getWarning() != null)
      color = new Color(0xA0, 0x60, 0);
    mMessageLabel.setForeground(color);
    mMessageLabel.setText(toHtml(message));
    refreshButtons();
  }

  private void refreshButtons()
  {
    if (mBackButton != null)
      mBackButton.setEnabled(canGoBack());
    if (mNextButton != null)
      mNextButton.setEnabled(canGoNext());
    mFinishButton.setEnabled(canFinish());
    mCancelButton.setEnabled(true);
  }

  private void setButtonsEnabled(boolean enabled)
  {
    if (mWindow == null)
      return;
    for (JButton b : new JButton[] {mBackButton, mNextButton, mFinishButton, mCancelButton})
    {
      if (b != null)
      {
        b.setEnabled(enabled);
        b.paintImmediately(b.getVisibleRect());
      }
    }
  }

  /** A wrapping label text, at most as wide as the page area. */
  private String toHtml(String text)
  {
    if (text == null || text.length() == 0)
      return " ";
    String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    int width = Math.max(300, mPageHolder.getPreferredSize().width - 20);
    return "<html><body style='width:" + width + "px'>" + escaped + "</body></html>";
  }
}
