// Stand-in for the IDE: the wizard page choosing an overriding templates folder, written from the plug-in's calls.
package com.m7.wide.jstudio.util;

import com.m7.swing.GridPanel;
import com.m7.swing.wizard.WizardPage;
import com.m7.util.SwingUtil;
import com.m7.wide.jstudio.resources.ResourceKeys;
import com.m7.wide.project.WebProject;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Shows the default templates folder and lets the user name a project-relative folder whose
 * templates override the defaults. Always complete.
 */
public class TemplateDirChooserPage extends WizardPage
{
  private final WebProject mProject;
  private final File mDefaultDir;
  // Created at once, so getOverridingDirUri works even if the page was never shown
  private final JCheckBox mOverrideBox;
  private final JTextField mDirField = new JTextField();
  private final JButton mBrowseButton;

  public TemplateDirChooserPage(WebProject project, File defaultDir, String overridingUri,
      String label)
  {
    mProject = project;
    mDefaultDir = defaultDir;
    setTitle("Templates");
    setDescription("Choose where the templates used to generate the code come from.");
    mOverrideBox = new JCheckBox(label, overridingUri != null);
    mDirField.setText(overridingUri);
    mBrowseButton = SwingUtil.createCompactButton(
        ResourceBundle.getBundle(ResourceKeys.baseName()).getString("browseLabel"));
    mOverrideBox.addActionListener(e -> syncEnabled());
    mBrowseButton.addActionListener(e -> browse());
    syncEnabled();
    setPageComplete(true);
  }

  /** The overriding folder, project relative, or null when none is chosen. */
  public String getOverridingDirUri()
  {
    String text = mDirField.getText();
    if (!mOverrideBox.isSelected() || text == null || text.trim().length() == 0)
      return null;
    return text.trim();
  }

  protected void createContents()
  {
    setLayout(new BorderLayout());
    setBorder(EMPTY_BORDER);
    GridPanel panel = new GridPanel(3);
    panel.add(new JLabel("Default templates folder:"), 3);
    JTextField defaultField = new JTextField(mDefaultDir == null ? "" : mDefaultDir.getPath());
    defaultField.setEditable(false);
    panel.add(defaultField, 3);
    panel.add(mOverrideBox, 3, 0, 15);
    panel.add(new JLabel("Folder (in the project):"), 1, 20, 0);
    panel.add(mDirField);
    panel.add(mBrowseButton);
    add(panel, BorderLayout.NORTH);
  }

  private void syncEnabled()
  {
    mDirField.setEnabled(mOverrideBox.isSelected());
    mBrowseButton.setEnabled(mOverrideBox.isSelected());
  }

  private void browse()
  {
    if (GraphicsEnvironment.isHeadless())
      return;
    File projectDir = mProject.getProjectFolder();
    String current = getOverridingDirUri();
    JFileChooser chooser = new JFileChooser(current != null ? new File(projectDir, current) : projectDir);
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
      return;
    String relative = projectDir.getAbsoluteFile().toPath()
        .relativize(chooser.getSelectedFile().getAbsoluteFile().toPath()).toString()
        .replace(File.separatorChar, '/');
    if (relative.startsWith(".."))
      setError("The folder must be inside the project.");
    else
    {
      setError(null);
      mDirField.setText(relative);
    }
  }
}
