// Stand-in for the IDE: the package chooser dialog, written from the plug-in's calls.
package com.m7.wide.jwebapp.ui;

import com.m7.swing.wizard.WizardDialog;
import com.m7.wide.webapp.WebApp;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lets the user pick one of the packages under the project's src/ folder. Not a window itself, so
 * it can be made headless; setVisible(true) opens a modal dialog (or asks WizardDialog.driver,
 * which answers the chosen package as a String, null to cancel).
 */
public class PackageChooserDialog
{
  private final WebApp mWebApp;
  private final String mInitialPackage;
  private boolean mCancelled = true;
  private String mSelectedPackage;
  private JDialog mWindow;

  public PackageChooserDialog(WebApp webApp, String initialPackage)
  {
    mWebApp = webApp;
    mInitialPackage = initialPackage;
  }

  public void setVisible(boolean visible)
  {
    if (!visible)
    {
      if (mWindow != null)
        mWindow.dispose();
      return;
    }
    mCancelled = true;
    if (WizardDialog.driver != null)
    {
      Object answer = WizardDialog.driver.answer(this);
      if (answer instanceof String)
        choose((String) answer);
      return;
    }
    if (GraphicsEnvironment.isHeadless())
    {
      System.err.println("Package chooser not shown (headless)");
      return;
    }
    openWindow();
  }

  public boolean isCancelled()
  {
    return mCancelled;
  }

  public String getSelectedPackage()
  {
    return mSelectedPackage;
  }

  /** Host side: the packages under src/ (every folder below it), dotted, sorted. */
  public List<String> getPackages()
  {
    List<String> packages = new ArrayList<String>();
    collect(new File(mWebApp.getProject().getProjectFolder(), "src"), null, packages);
    Collections.sort(packages);
    return packages;
  }

  private static void collect(File dir, String pkg, List<String> packages)
  {
    File[] files = dir.listFiles(File::isDirectory);
    if (pkg != null)
      packages.add(pkg);
    for (File f : files == null ? new File[0] : files)
      collect(f, pkg == null ? f.getName() : pkg + "." + f.getName(), packages);
  }

  private void choose(String pkg)
  {
    mSelectedPackage = pkg;
    mCancelled = false;
  }

  private void openWindow()
  {
    Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    mWindow = new JDialog(owner, "Choose a Package", JDialog.DEFAULT_MODALITY_TYPE);
    JList<String> list = new JList<String>(getPackages().toArray(new String[0]));
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.setVisibleRowCount(12);
    if (mInitialPackage != null)
      list.setSelectedValue(mInitialPackage, true);

    JButton ok = new JButton("OK");
    JButton cancel = new JButton("Cancel");
    ok.setEnabled(list.getSelectedValue() != null);
    list.addListSelectionListener(e -> ok.setEnabled(list.getSelectedValue() != null));
    ok.addActionListener(e -> {
      choose(list.getSelectedValue());
      mWindow.dispose();
    });
    cancel.addActionListener(e -> mWindow.dispose());
    list.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        if (e.getClickCount() == 2 && list.getSelectedValue() != null)
        {
          choose(list.getSelectedValue());
          mWindow.dispose();
        }
      }
    });

    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(ok);
    buttons.add(cancel);
    JPanel panel = new JPanel(new BorderLayout(0, 5));
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
    panel.add(new JLabel("Packages in the project's src folder:"), BorderLayout.NORTH);
    panel.add(new JScrollPane(list), BorderLayout.CENTER);
    panel.add(buttons, BorderLayout.SOUTH);
    mWindow.setContentPane(panel);
    mWindow.getRootPane().setDefaultButton(ok);
    mWindow.pack();
    mWindow.setLocationRelativeTo(owner);
    mWindow.setVisible(true); // modal: returns when closed
  }
}
