/*
 * Runs a modal single-page wizard that edits one ORM association: its service name, the entity
 * classes it manages, its exception class, and the package and simple name of its service
 * interface, service class, DAO interface and DAO class. edit() records the association, builds an
 * EditorPage and shows it; the page's createContents() calls createControls(), which builds every
 * widget from the association and wires listeners. Those listeners call serviceNameFieldChanged(),
 * packageFieldChanged() and checkPageComplete(), which share the outer fields to fill in defaults,
 * post warnings and enable completion. Only when the dialog completes does edit() copy the widget
 * values back into the association.
 */
package com.bea.wstudio.spring.orm.ui;

import com.bea.wstudio.spring.SpringResourceUtil;
import com.bea.wstudio.spring.orm.ORMClassGenerator;
import com.bea.wstudio.spring.orm.ORMProperties;
import com.bea.wstudio.spring.resources.ResourceKeys;
import com.m7.swing.CheckedList;
import com.m7.swing.GridPanel;
import com.m7.swing.SwingDataObject;
import com.m7.swing.UnderlineLabel;
import com.m7.swing.wizard.WizardDialog;
import com.m7.swing.wizard.WizardPage;
import com.m7.util.ObjectUtil;
import com.m7.util.StringUtil;
import com.m7.util.SwingUtil;
import com.m7.util.TextFieldListener;
import com.m7.wide.WideEnv;
import com.m7.wide.jwebapp.ui.PackageChooserDialog;
import com.m7.wide.orm.artifacts.EntityArtifact;
import com.m7.wide.orm.artifacts.EntityArtifactUtil;
import com.m7.wide.webapp.WebApp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Dialog to edit an {@link ORMProperties.Association}.
 */
public class AssociationEditor
{
  /** List of current associations. Used to check that entities aren't already present */
  private List                     mCurrAssociations;

  /** Association being edited */
  private ORMProperties.Association      mAssociation;

  /** If editing existing association, pristine copy to compare with */
  private ORMProperties.Association      mOrigAssociation;

  /**
   * The single page shown by the dialog, rebuilt on every edit() call; listeners use it to post
   * warnings and errors and to set whether the page is complete.
   */
  private EditorPage               mEditorPage;

  /** Whether the Association is being created or edited */
  private boolean                  mIsNew;

  /**
   * Its text drives the generated class names for new associations and decides, together with the
   * other fields, whether the page can complete.
   */
  private JTextField               mServiceNameField;

  /**
   * Lists only the entities not already claimed by another association; the checked items become
   * the association's entity class names.
   */
  private CheckedList              mEntitiesList;

  /**
   * Read-only; its value changes only through the browse button or the prefill taken from another
   * association.
   */
  private JTextField               mExceptionClassField;
  private JButton                  mExceptionClassButton;

  /**
   * Each editor holds the package and the simple name of one generated class, and all four must be
   * filled for the page to complete.
   */
  private PackageAndClassNameEditor mServiceIntfEditor;
  private PackageAndClassNameEditor mServiceClassEditor;
  private PackageAndClassNameEditor mDaoIntfEditor;
  private PackageAndClassNameEditor mDaoClassEditor;

  /**
   * Used to look up entity artifacts, the ORM provider, and as context for the type and package
   * chooser dialogs.
   */
  private WebApp                  mWebApp;

  /**
   * Constructor.
   *
   * @param currAssociations
   *          list of current associations.
   * @param webApp
   *          web application the associations belong to.
   */
  public AssociationEditor(List currAssociations, WebApp webApp)
  {
    // May be replaced in edit() by a filtered copy, so later checks see only the other
    // associations.
    mCurrAssociations = currAssociations;
    mWebApp = webApp;
  }

  /**
   * @param assoc
   *          the {@link ORMProperties.Association} to edit.
   * @param origAssoc
   *          if non-null, pristine copy of the association to compare with
   * @return whether the user completed the dialog
   */
  public boolean edit(ORMProperties.Association assoc, ORMProperties.Association origAssoc)
  {
    mAssociation = assoc;
    mOrigAssociation = origAssoc;
    // A null service name marks a brand-new association; any non-null name, even an empty one, is
    // treated as an edit.
    mIsNew = assoc.getServiceName() == null;

    // When editing, drop the edited association from the list of other associations
    if (!mIsNew)
    {
      // Copying first means the removal below leaves the caller's list unchanged.
      mCurrAssociations = new ArrayList(mCurrAssociations);
      for (Iterator iter = mCurrAssociations.iterator(); iter.hasNext();)
      {
        ORMProperties.Association assoc2 = (ORMProperties.Association) iter.next();
        // Only the first association with the same service name is removed, so the duplicate-name
        // check and the entity filter do not match the association against itself.
        if (ObjectUtil.equalObjects(assoc2.getServiceName(), assoc.getServiceName()))
        {
          iter.remove();
          break;
        }
      }
    }

    String rsrcKey = mIsNew ? "newWizard.ormClasses.newService" : "newWizard.ormClasses.editService";
    String title = SpringResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(),rsrcKey);
    mEditorPage = new EditorPage(title);
    // On cancel this returns before any setter runs, so the association keeps its previous values.
    if (!WizardDialog.interact(mEditorPage, title))
      return false;

    mAssociation.setServiceName(mServiceNameField.getText());

    // Set the entity class names in the Association
    Set entityClassNames = new HashSet();
    // Each item's data is the fully qualified entity class name stored in createEntitiesList();
    // the set drops duplicates.
    for (Iterator iter = mEntitiesList.getChecked().iterator(); iter.hasNext();)
    {
      entityClassNames.add(((SwingDataObject) iter.next()).getData());
    }
    mAssociation.setEntityClassNames(entityClassNames);

    mAssociation.setExceptionClassName(mExceptionClassField.getText());
    mAssociation.setServiceInterfaceName(mServiceIntfEditor.getQualifiedClassName());
    mAssociation.setServiceClassName(mServiceClassEditor.getQualifiedClassName());
    mAssociation.setDaoInterfaceName(mDaoIntfEditor.getQualifiedClassName());
    mAssociation.setDaoClassName(mDaoClassEditor.getQualifiedClassName());

    return true;
  }

  /**
   * Builds and initialises every widget from mAssociation; it must run before the page lays the
   * widgets out, and it uses mIsNew and mCurrAssociations set by edit().
   */
  private void createControls()
  {
    mServiceNameField = new JTextField();
    mServiceNameField.setText(mAssociation.getServiceName());

    mExceptionClassField = new JTextField();
    mExceptionClassField.setText(mAssociation.getExceptionClassName());
    mExceptionClassField.setEditable(false);
    mExceptionClassButton = SwingUtil.createCompactButton(SpringResourceUtil.getInstance().getMessage(com.m7.wide.jstudio.resources.ResourceKeys.baseName(),"browseLabel"));
    mExceptionClassButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        String initialType = mExceptionClassField.getText();
        // A null result from the chooser is treated as a cancelled choice and leaves the field
        // unchanged.
        String newType = WideEnv.getEnv().getDialogManager().chooseType(
            mWebApp, initialType, null, 1);
        if (newType != null)
        {
          mExceptionClassField.setText(newType);
          // Warns only when a pristine copy exists and the chosen type differs from its exception
          // class name.
          if (mOrigAssociation != null && !newType.equals(mOrigAssociation.getExceptionClassName()))
          {
            mEditorPage.setWarning(SpringResourceUtil.getInstance().getMessage(
                ResourceKeys.actionBaseName(),"newWizard.ormClasses.changeExceptionWarn"));
          }
        }
      }
    });

    // Each editor is seeded by splitting the stored fully qualified name; a null name leaves both
    // fields empty.
    mServiceIntfEditor = new PackageAndClassNameEditor(mAssociation.getServiceInterfaceName());
    mServiceClassEditor = new PackageAndClassNameEditor(mAssociation.getServiceClassName());
    mDaoIntfEditor = new PackageAndClassNameEditor(mAssociation.getDaoInterfaceName());
    mDaoClassEditor = new PackageAndClassNameEditor(mAssociation.getDaoClassName());

    // If adding a new service and others already exist, use the same
    // package as the first one
    if (mIsNew && !mCurrAssociations.isEmpty())
    {
      // For a new association, the packages and the exception class are copied from the first
      // existing association; the class name fields are left for serviceNameFieldChanged() to
      // generate.
      ORMProperties.Association otherAssoc = (ORMProperties.Association) mCurrAssociations.get(0);
      mServiceIntfEditor.mPackageField.setText(ObjectUtil.getPackageName(otherAssoc
          .getServiceInterfaceName()));
      mServiceClassEditor.mPackageField.setText(ObjectUtil.getPackageName(otherAssoc.getServiceClassName()));
      mDaoIntfEditor.mPackageField.setText(ObjectUtil.getPackageName(otherAssoc.getDaoInterfaceName()));
      mDaoClassEditor.mPackageField.setText(ObjectUtil.getPackageName(otherAssoc.getDaoClassName()));
      mExceptionClassField.setText(otherAssoc.getExceptionClassName());
    }

    // Runs after the editors exist because its check listener calls checkPageComplete(), which
    // reads them.
    createEntitiesList();

    // Add listener for service name field
    SwingUtil.addTextFieldListener(mServiceNameField, new TextFieldListener()
    {
      public void textChanged(String text)
      {
        serviceNameFieldChanged();
      }
    });
  }

  /**
   * Create the Entities list part of the dialog.
   */
  private void createEntitiesList()
  {
    List listObjects = new ArrayList();
    List checkedObjects = new ArrayList();

    Collection artifacts = EntityArtifactUtil.getEntityArtifacts(mWebApp
        .getProject());

    for (Iterator iter = artifacts.iterator(); iter.hasNext();)
    {
      EntityArtifact ea = (EntityArtifact) iter.next();
      String cn = ea.getClassName();
      // Entities claimed by another association are hidden; when editing, the edited association
      // was already removed from the list, so its own entities still appear.
      if (isEntityAlreadyManaged(cn))
        continue;

      // For example, "com.acme.Customer" is shown as "Customer - com.acme"; a class with no
      // package name is shown as just "Customer".
      String pkg = ObjectUtil.getPackageName(cn);
      String displayStr = ObjectUtil.getClassName(cn);
      if (pkg != null)
        displayStr += " - " + pkg;

      SwingDataObject sdo = new SwingDataObject(cn, displayStr);

      listObjects.add(sdo);
      // Entities already in the association start out checked.
      if (mAssociation.getEntityClassNames().contains(cn))
        checkedObjects.add(sdo);
    }
    // Ordering comes from the natural ordering of SwingDataObject.
    Collections.sort(listObjects);

    mEntitiesList = new CheckedList(listObjects)
    {
      protected void checkedChanged(Object obj)
      {
        // Runs on every check or uncheck so completion tracks whether at least one entity is
        // checked.
        checkPageComplete();

        // Warns only when an entity is unchecked that the pristine copy of the association
        // included.
        if (mOrigAssociation != null && !getChecked().contains(obj))
        {
          String cn = (String) ((SwingDataObject) obj).getData();
          if (mOrigAssociation.getEntityClassNames().contains(cn))
          {
            mEditorPage.setWarning(SpringResourceUtil.getInstance().getMessage(
                ResourceKeys.actionBaseName(),"newWizard.ormClasses.removeEntityWarn",
                ObjectUtil
                .getClassName(cn)));

          }
        }
      }
    };
    // Applies the initial checks after the list exists.
    mEntitiesList.setChecked(checkedObjects);
  }

  /**
   * Returns whether the specifed Entity is already managed by one of the Associations
   * in the current list being shown.
   */
  private boolean isEntityAlreadyManaged(String className)
  {
    // Linear scan over the other associations; returns true on the first one whose entity set
    // contains the class name.
    for (Iterator iter = mCurrAssociations.iterator(); iter.hasNext();)
    {
      ORMProperties.Association assoc = (ORMProperties.Association) iter.next();
      if (assoc.getEntityClassNames().contains(className))
        return true;
    }
    return false;
  }

  // ----------------------------------------------------------------------
  // Event handlers
  // ----------------------------------------------------------------------

  private void serviceNameFieldChanged()
  {
    // Empty text is treated the same as no text.
    String serviceName = StringUtil.nullIfEmpty(mServiceNameField.getText());

    // Only new associations get generated class names; editing an existing one leaves the names
    // the user already has.
    if (mIsNew)
    {
      if (serviceName == null)
      {
        // Clearing the service name clears all four simple names, which also makes the editors
        // invalid.
        mServiceIntfEditor.mClassNameField.setText(null);
        mServiceClassEditor.mClassNameField.setText(null);
        mDaoIntfEditor.mClassNameField.setText(null);
        mDaoClassEditor.mClassNameField.setText(null);
      }
      else
      {
        // For a base name of Order this produces IOrderService, OrderSpringService, IOrderDao and
        // either OrderJpaDao or OrderHibernateDao.
        serviceName = StringUtil.initUpper(ORMProperties.Association
            .getServiceNameNoSuffix(serviceName));
        mServiceIntfEditor.mClassNameField.setText("I" + serviceName + "Service");
        mServiceClassEditor.mClassNameField.setText(serviceName + "SpringService");
        mDaoIntfEditor.mClassNameField.setText("I" + serviceName + "Dao");

        String provider = ORMClassGenerator.getOrmProvider(mWebApp);
        // Any provider other than the JPA constant yields the Hibernate prefix.
        String classStr = (provider.equals(ORMClassGenerator.JPA)) ? "Jpa" : "Hibernate";
        mDaoClassEditor.mClassNameField.setText(serviceName + classStr + "Dao");
      }
    }

    checkPageComplete();

    // Warns about renaming only when a pristine copy exists and the non-empty name differs from
    // its service name.
    if (mOrigAssociation != null && serviceName != null
        && !serviceName.equals(mOrigAssociation.getServiceName()))
    {
      mEditorPage.setWarning(SpringResourceUtil.getInstance().getMessage(
          ResourceKeys.actionBaseName(),"newWizard.ormClasses.changeServiceNameWarn"));
    }
  }

  /**
   * Copies a newly chosen service interface package into each of the other three editors whose
   * package is still empty; filled packages are never overwritten, and an empty choice changes
   * nothing.
   */
  private void packageFieldChanged(PackageAndClassNameEditor editor)
  {
    // Only interested in if Spring Service interface package is changed
    if (editor != mServiceIntfEditor)
      return;

    String pkg = StringUtil.nullIfEmpty(editor.mPackageField.getText());
    if (pkg == null)
      return;

    if (StringUtil.nullIfEmpty(mServiceClassEditor.mPackageField.getText()) == null)
      mServiceClassEditor.mPackageField.setText(pkg);

    if (StringUtil.nullIfEmpty(mDaoIntfEditor.mPackageField.getText()) == null)
      mDaoIntfEditor.mPackageField.setText(pkg);

    if (StringUtil.nullIfEmpty(mDaoClassEditor.mPackageField.getText()) == null)
      mDaoClassEditor.mPackageField.setText(pkg);
  }

  /**
   * Only a duplicate service name produces a visible error message; an empty name, no checked
   * entities, or an incomplete class editor just keeps the page incomplete.
   */
  private void checkPageComplete()
  {
    boolean valid = true;
    String error = null;
    String serviceName = StringUtil.nullIfEmpty(mServiceNameField.getText());

    if (serviceName == null)
    {
      valid = false;
    }
    else
    {
      // Check if another service of this name already exists
      for (Iterator iter = mCurrAssociations.iterator(); iter.hasNext();)
      {
        ORMProperties.Association assoc = (ORMProperties.Association) iter.next();
        // Because the edited association was removed from this list, keeping an existing
        // association's own name is not reported as a duplicate.
        if (serviceName.equals(assoc.getServiceName()))
        {
          error = SpringResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(),"newWizard.ormClasses.serviceExists");
          break;
        }
      }

      if (error == null)
      {
        if (mEntitiesList.getChecked().isEmpty()
            || !mServiceIntfEditor.isValid()
            || !mServiceClassEditor.isValid()
            || !mDaoIntfEditor.isValid()
            || !mDaoClassEditor.isValid())
        {
          valid = false;
        }
      }
    }

    // Passing null clears any error left from an earlier check.
    mEditorPage.setError(error);
    mEditorPage.setPageComplete(valid && error == null);
  }

  // ----------------------------------------------------------------------
  // mEditorPage: the single wizard page on the dialog
  // ----------------------------------------------------------------------

  /**
   * A wizard page for editing a Association
   */
  private class EditorPage extends WizardPage
  {
    /**
     * @param title
     *          title of page
     */
    public EditorPage(String title)
    {
      setTitle(title);
      setDescription(SpringResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(),"newWizard.ormClasses.assocEditorDesc"));
      // The page starts out incomplete until a listener runs checkPageComplete().
      setPageComplete(false);
    }

    /*
     * (non-Javadoc)
     * @see com.m7.swing.wizard.WizardPage#createContents()
     */
    protected void createContents()
    {
      setLayout(new BorderLayout());
      setBorder(EMPTY_BORDER);
      // Four columns match one editor row: label, package field, browse button and class name
      // field.
      final int COUNT_COLUMNS = 4;
      GridPanel panel = new GridPanel(COUNT_COLUMNS);

      // The controls are built under the busy indicator and must exist before they are added to
      // the panels below.
      WideEnv.getEnv().runBusy(new Runnable()
      {
        public void run()
        {
          createControls();
        }
      });

      // Service name
      panel.add(new JLabel(SpringResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(),"newWizard.ormClasses.serviceNameLabel")));
      // The field spans the three columns after its label.
      panel.add(mServiceNameField, COUNT_COLUMNS - 1);

      // Entities
      panel.add(new JLabel(SpringResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(),"newWizard.ormClasses.selectEntitiesLabel1")),
          COUNT_COLUMNS, 0, 15);
      panel.add(new JLabel(SpringResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(),"newWizard.ormClasses.selectEntitiesLabel2")),
          COUNT_COLUMNS, 0, -5);
      panel.add(new JScrollPane(mEntitiesList.getComponent()), COUNT_COLUMNS, 0, 0, 0.0,
          0.5);

      // Exception class
      GridPanel exPanel = new GridPanel(COUNT_COLUMNS - 1);
      exPanel.add(new JLabel(SpringResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(),"newWizard.ormClasses.specifyException")),
          COUNT_COLUMNS - 1);
      exPanel.add(new JLabel(SpringResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(),"newWizard.ormClasses.exceptionLabel")));
      // The exception field takes the spare width between its label and the browse button.
      exPanel.add(mExceptionClassField, 1, 0, 0, true, false);
      exPanel.add(mExceptionClassButton);

      panel.add(exPanel, COUNT_COLUMNS, 0, 15);

      // Service & DAO classes
      panel.add(
          new JLabel(SpringResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(),"newWizard.ormClasses.specifyClassesLabel1")),
          COUNT_COLUMNS, 0, 20);
      panel.add(
          new JLabel(SpringResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(),"newWizard.ormClasses.specifyClassesLabel2")),
          COUNT_COLUMNS, 0, -5);
      // Header row: an empty cell above the labels, "package" spanning the package field and
      // browse button, and "name" above the class name field.
      panel.add(new JLabel());
      panel.add(new UnderlineLabel(SpringResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(),"package")),2);
      panel.add(new UnderlineLabel(SpringResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(),"name")), 1, 5, 0);
      mServiceIntfEditor.addComponents(panel, SpringResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(),"serviceInterfaceLabel"));
      mServiceClassEditor.addComponents(panel, SpringResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(),"serviceClassLabel"));
      mDaoIntfEditor.addComponents(panel, SpringResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(),"daoInterfaceLabel"));
      mDaoClassEditor.addComponents(panel, SpringResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(),"daoClassLabel"));

      add(panel, BorderLayout.CENTER);
    }

    /*
     * (non-Javadoc)
     * @see java.awt.Component#getPreferredSize()
     */
    public Dimension getPreferredSize()
    {
      // Fixed preferred size regardless of content.
      return new Dimension(420, 440);
    }
  }

  // ----------------------------------------------------------------------
  // A widget for editing the package and simple name of a class
  // ----------------------------------------------------------------------

  private class PackageAndClassNameEditor
  {
    /**
     * These fields are public because the outer class reads and sets them directly to prefill
     * packages and generate names.
     */
    public JTextField mPackageField    = new JTextField();
    public JButton    mPackageBrowseButton;
    public JTextField mClassNameField;

    /**
     * Constructor.
     *
     * @param qualifiedClassName
     *          fully-qualified name of the class that field components will be initialized with.
     */
    public PackageAndClassNameEditor(String qualifiedClassName)
    {
      // The package can be set only through the browse button or by the outer class.
      mPackageField.setEditable(false);

      mPackageBrowseButton = SwingUtil.createCompactButton("..."); //$NON-NLS
      mClassNameField = new JTextField();

      // Initialize fields
      if (qualifiedClassName != null)
      {
        mPackageField.setText(ObjectUtil.getPackageName(qualifiedClassName));
        mClassNameField.setText(ObjectUtil.getClassName(qualifiedClassName));
      }

      SwingUtil.addTextFieldListener(mClassNameField, new TextFieldListener()
      {
        public void textChanged(String text)
        {
          // Any edit to the simple name re-evaluates completion.
          checkPageComplete();
        }
      });
      mPackageBrowseButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          PackageChooserDialog dlg = new PackageChooserDialog(mWebApp, mPackageField
              .getText());
          dlg.setVisible(true);
          if (!dlg.isCancelled())
          {
            mPackageField.setText(dlg.getSelectedPackage());
            // Propagation runs before the completion check so that packages copied into empty
            // editors count toward validity.
            packageFieldChanged(PackageAndClassNameEditor.this);
            checkPageComplete();
          }
        }
      });

    }

    public void addComponents(GridPanel panel, String label)
    {
      panel.add(new JLabel(label));
      panel.add(mPackageField, 1, 0, 0, 1.0, 0.0);
      panel.add(mPackageBrowseButton, 1, -4, 0);
      panel.add(mClassNameField, 1, 5, 0, 0.0, 0.0);
    }

    public boolean isValid()
    {
      // Valid only when both the package and the simple name are non-empty.
      return StringUtil.nullIfEmpty(mPackageField.getText()) != null
          && StringUtil.nullIfEmpty(mClassNameField.getText()) != null;
    }

    public String getQualifiedClassName()
    {
      String pkg = StringUtil.nullIfEmpty(mPackageField.getText());
      String className = StringUtil.nullIfEmpty(mClassNameField.getText());
      // For example, "com.acme" and "OrderDao" give "com.acme.OrderDao"; only a name gives
      // "OrderDao"; only a package gives "com.acme."; and both empty give "".
      String qName = "";
      if (pkg != null)
        qName = pkg + '.';
      if (className != null)
        qName += className;
      return qName;
    }
  }
}
