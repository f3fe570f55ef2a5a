/*
 * Collects the details of a finder method for a named ORM query and hands them to a
 * QueryServiceMethodGenerator together with the entity's service association and the template
 * directories. preflight must succeed before the wizard is shown: it checks the query, resolves
 * the entity and association into fields, and only then adds the method page and the template
 * chooser page. The inner page reads those outer fields to build its controls and to validate the
 * method name against the service interface. performFinish runs the generator inside a project
 * modification under the wizard's progress display, and passes any failure back through
 * mGenException.
 */
package com.bea.wstudio.spring.orm.ui;

import com.bea.wstudio.spring.SpringResourceUtil;
import com.bea.wstudio.spring.orm.ORMProperties;
import com.bea.wstudio.spring.orm.QueryServiceMethodGenerator;
import com.bea.wstudio.spring.resources.ResourceKeys;
import com.m7.swing.GridPanel;
import com.m7.swing.wizard.Wizard;
import com.m7.swing.wizard.WizardDialog;
import com.m7.swing.wizard.WizardPage;
import com.m7.util.DebugUtil;
import com.m7.util.ExceptionUtil;
import com.m7.util.MethodInfo;
import com.m7.util.ObjectUtil;
import com.m7.util.StringUtil;
import com.m7.util.SwingUtil;
import com.m7.util.TextFieldListener;
import com.m7.util.UrlUtil;
import com.m7.wide.ITaskProgress;
import com.m7.wide.RunnableWithProgress;
import com.m7.wide.WideEnv;
import com.m7.wide.dialog.MessageDialog;
import com.m7.wide.jstudio.util.TemplateDirChooserPage;
import com.m7.wide.jwebapp.JavaWebApp;
import com.m7.wide.jwebapp.JavaWebAppUtil;
import com.m7.wide.orm.mapping.EntityElem;
import com.m7.wide.orm.mapping.QueryElem;
import com.m7.wide.webapp.WebApp;
import com.m7.wide.webapp.WebAppPlugin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

// generate service class method for finding entities using named query
public class QueryServiceMethodWizard extends Wizard
{
    private QueryElem mQueryTag;
    private EntityElem mEntityTag;
    /**
     * Parameter names from the query; index i here matches combo i on the page, and the length
     * sizes the combo array.
     */
    private String[] mParamNames;
    /**
     * Stays null until preflight finds an association; the page constructor and checkPageComplete
     * dereference it, so the page must not be built before this is set.
     */
    private ORMProperties.Association mAssociation;
    private QueryServiceMethodPage mPage;
    private TemplateDirChooserPage mTemplateDirChooserPage;
    /**
     * Written from inside the generation runnable, because the exception cannot escape it, and
     * read once the progress call returns.
     */
    private Exception mGenException;

    /**
     * Only the query is stored here; entity, association, parameter names and pages are all
     * resolved in preflight.
     */
    public QueryServiceMethodWizard (QueryElem queryTag)
    {
        mQueryTag = queryTag;
        setWindowTitle (SpringResourceUtil.getInstance().getMessage (ResourceKeys.actionBaseName(), "queryMethod.actionTitle"));
    }

    /**
     * Each failed check shows a message and returns false before any page is added, so a wizard
     * that fails here has no pages.
     */
    public boolean preflight()
    {
        if (StringUtil.nullIfEmpty (mQueryTag.getQueryName()) == null) {
            MessageDialog.showError ("Please specify a query name first.");
            return false;
        }

        mEntityTag = mQueryTag.getEntity();
        if (mEntityTag == null) {
            MessageDialog.showError ("The query metadata file has no or multiple entities.");
            return false;
        }

        WebApp webApp = mQueryTag.getDocument().getWebApp();
        String entityClassName = mEntityTag.getBeanClassName();
        mAssociation = new ORMProperties (webApp).getEntityAssociation (entityClassName);
        if (mAssociation == null) {
            final String msg =
                SpringResourceUtil.getInstance().getMessage (ResourceKeys.actionBaseName(), "queryMethod.noService",
                                                             ObjectUtil.getClassName (entityClassName));
            JTextPane msgPane = SwingUtil.createHtmlPane (msg);
            final MessageDialog msgDlg = new MessageDialog (2, 1, msgPane);
            // The link in the message closes this dialog and opens ORMClassesWizard, but preflight
            // still returns false, so this wizard has to be started again once the association
            // exists.
            HyperlinkListener hlListener =
                new HyperlinkListener () {
                    public void hyperlinkUpdate (HyperlinkEvent e) {
                        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                            msgDlg.dispose();
                            WizardDialog.interact (new ORMClassesWizard (webApp));
                        }
                    }
                };
            msgPane.addHyperlinkListener (hlListener);
            msgDlg.interact();
            return false;
        }

        // The page is created only after mAssociation and mParamNames are set, because its
        // constructor and createControls read them.
        mParamNames = mQueryTag.getParamNames();
        mPage = new QueryServiceMethodPage();
        addPage (mPage);
        
        // The chooser starts from the overriding directory saved in the project property that
        // performFinish writes back, so the last choice is offered again.
        mTemplateDirChooserPage = new TemplateDirChooserPage (webApp.getProject(), getDefaultTemplatesDir(),
                                                              webApp.getProject().getProperty (ORMClassesWizard.OVERRIDING_DIR_KEY),
                                                              SpringResourceUtil.getInstance().getMessage
                                                              (ResourceKeys.actionBaseName(), "queryMethod.templOverride"));
        addPage (mTemplateDirChooserPage);
        return true;
    }
    
    /**
     * Resolves "orm/" against the URL in the Spring plugin's metadata and turns the result into a
     * File; performFinish calls it again for the generator.
     */
    private File getDefaultTemplatesDir()
    {
        WebApp webApp = mQueryTag.getDocument().getWebApp();
        WebAppPlugin plugin = webApp.getPlugin ("com.m7.webapp.plugin.spring");
        return  UrlUtil.getUrlFile (UrlUtil.resolveUri (plugin.getMetaData().getUrl(), "orm/"));
    }
    
    /**
     * Returning true makes the wizard use a progress display, which performFinish drives through
     * getWizardDialog().progress.
     */
    public boolean needsProgress()
    {
        return true;
    }

    public Dimension getPreferredPageDimension()
    {
        return new Dimension (420, 260);
    }
    
    /**
     * Clearing mGenException first keeps a failure from an earlier attempt from being reported
     * again.
     */
    public boolean performFinish()
    {
        mGenException = null;
        final WebApp webApp = mQueryTag.getDocument().getWebApp();
        final String overridingTemplDirUri = mTemplateDirChooserPage.getOverridingDirUri();
        // The chosen URI is relative to the project folder; a null URI means no overriding
        // directory, and then the existence check is skipped.
        final File overridingTemplDir =
            overridingTemplDirUri != null ? new File (webApp.getProject().getProjectFolder(), overridingTemplDirUri) : null;
        if (overridingTemplDir != null) {
            if (!overridingTemplDir.exists()) {
                MessageDialog.showError ("The overriding templates directory " + overridingTemplDirUri + " does not exist.");
                // Returns before the project property is written or any generation starts.
                return false;
            }
        }
        
        // The outer runnable runs under the progress display and hands the inner one to the host
        // project manager's modifyProject, so generation happens as a project modification.
        RunnableWithProgress progRunnable = new RunnableWithProgress () {
            public void run (ITaskProgress progress) {
                Runnable genRunnable = new Runnable () {
                    public void run() {
                        try {
                            // Saves the chosen URI, which may be null, so the chooser page starts
                            // from it next time.
                            webApp.getProject().setProperty (ORMClassesWizard.OVERRIDING_DIR_KEY, overridingTemplDirUri);
                            QueryServiceMethodGenerator generator =
                                new QueryServiceMethodGenerator (mQueryTag, getDefaultTemplatesDir(), overridingTemplDir, mAssociation, 
                                                                 mPage.getMethodName(), mPage.getMethodParamTypes(),
                                                                 mPage.isListReturnType());
                            generator.generate (progress);
                        }
                        catch (Exception ex) {
                            mGenException = ex;
                        }
                    }
                };
                WideEnv.getEnv().getHostProjectMgr().modifyProject (genRunnable);
            }
        };
        // The outcome is taken from mGenException once this call returns.
        getWizardDialog().progress (progRunnable, false);
        
        boolean succeeded = true;
        if (mGenException != null) {
            MessageDialog.showError (ExceptionUtil.getExceptionMessage (mGenException));
            succeeded = false;
            // The stack trace is printed only in debug builds; users see just the extracted
            // message.
            if (DebugUtil.isDebugBuild()) {
                mGenException.printStackTrace();
            }
        }
        return succeeded;
    }
    
    /**
     * Non-static so it can read mQueryTag, mEntityTag, mParamNames and mAssociation from the
     * enclosing wizard.
     */
    private class QueryServiceMethodPage extends WizardPage
    {
        private JTextField mMethodName;
        private JComboBox[] mParamTypesCombos;
        private JRadioButton mListRadio;
        private JRadioButton mSingleRadio;

        public QueryServiceMethodPage()
        {
            setTitle (SpringResourceUtil.getInstance().getMessage (ResourceKeys.actionBaseName(), "queryMethod.pageTitle"));
            setDescription (SpringResourceUtil.getInstance().getMessage (ResourceKeys.actionBaseName(), "queryMethod.pageDesc",
                                                                         mQueryTag.getQueryName(),
                                                                         ObjectUtil.getClassName (mAssociation.getServiceInterfaceName()),
                                                                         ObjectUtil.getClassName (mAssociation.getServiceClassName())));
            // The page starts incomplete; createControls reruns the validation once the name field
            // exists.
            setPageComplete (false);
        }
        
        public String getMethodName()
        {
            // An empty field gives null, which checkPageComplete reports as the empty-name error.
            return StringUtil.nullIfEmpty (mMethodName.getText());
        }

        /**
         * Returns one type per query parameter, in the same order as mParamNames; the combos hold
         * only strings, so the cast holds.
         */
        public String[] getMethodParamTypes()
        {
            String[] types = new String [mParamTypesCombos.length];
            for (int i=0; i<mParamTypesCombos.length; i++) {
                types [i] = (String) mParamTypesCombos[i].getSelectedItem();
            }
            return types;
        }

        public boolean isListReturnType()
        {
            return mListRadio.isSelected();
        }
        
        /**
         * A name that already starts with "find" is kept as is; space, hyphen and dot become
         * underscores, so a query named "findAll.active" gives "findAll_active". Other characters
         * are left unchanged.
         */
        protected String getDefaultMethodName()
        {
            String methodName = mQueryTag.getQueryName();
            if (!methodName.startsWith ("find"))
                methodName = "find" + StringUtil.initUpper (methodName);
            methodName = methodName.replace (' ', '_');
            methodName = methodName.replace ('-', '_');
            methodName = methodName.replace ('.', '_');
            return methodName;
        }
        
        protected void createContents()
        {
            setLayout (new BorderLayout());
            setBorder (EMPTY_BORDER);

            GridPanel panel = new GridPanel (2);
            // Must run before the fields below are added, since it creates them.
            createControls();
            
            panel.add (new JLabel (SpringResourceUtil.getInstance().getMessage (ResourceKeys.actionBaseName(), "queryMethod.nameLabel")));
            panel.add (mMethodName);
            panel.add (new JLabel (SpringResourceUtil.getInstance().getMessage (ResourceKeys.actionBaseName(), "queryMethod.params")),
                       2, 0, 15);

            // With parameters there is one label and combo row per name; with none, two message
            // labels take their place.
            if (mParamTypesCombos.length != 0) {
                for (int i=0; i<mParamTypesCombos.length; i++) {
                    panel.add (new JLabel (mParamNames [i] + ":"));
                    panel.add (mParamTypesCombos [i]);
                }
            }
            else {
                panel.add (new JLabel (SpringResourceUtil.getInstance().getMessage (ResourceKeys.actionBaseName(), "queryMethod.noParams1")), 2);
                panel.add (new JLabel (SpringResourceUtil.getInstance().getMessage (ResourceKeys.actionBaseName(), "queryMethod.noParams2")), 2, 0, -5);
            }
            
            panel.add (new JLabel (SpringResourceUtil.getInstance().getMessage (ResourceKeys.actionBaseName(), "queryMethod.returnType")),
                       2, 0, 15);
            panel.add (mListRadio, 2);
            panel.add (mSingleRadio, 2, 0, -5);
            
            add (panel, BorderLayout.NORTH);
        }
        
        /**
         * The default name is set before the text listener is attached, so the listener does not
         * validate it, which is why checkPageComplete is called explicitly at the end.
         */
        private void createControls()
        {
            mMethodName = new JTextField();
            mMethodName.setText (getDefaultMethodName());
            SwingUtil.addTextFieldListener (mMethodName, new TextFieldListener()
            {
                public void textChanged (String text) { checkPageComplete(); }
            });

            // Offers primitives and their wrappers by simple name, plus Object and String, and the
            // java.math, java.util and java.sql types by fully qualified name.
            String[] types = new String[] {"boolean", "Boolean", "byte", "Byte", "char", "Character",
                                           "double", "Double", "float", "Float", "int", "Integer",
                                           "long", "Long", "Object", "short", "Short", "String",
                                           BigDecimal.class.getName(), BigInteger.class.getName(),
                                           Calendar.class.getName(), Date.class.getName(),
                                           java.sql.Date.class.getName(), Time.class.getName(),
                                           Timestamp.class.getName()};
            
            // A query with no parameters gives an empty array, which createContents handles with
            // the no-parameters message.
            mParamTypesCombos = new JComboBox [mParamNames.length];
            for (int i=0; i<mParamNames.length; i++) {
                mParamTypesCombos [i] = new JComboBox (types);
                // "String" is the preselected type for each parameter.
                mParamTypesCombos [i].setSelectedItem ("String");
            }

            String entityClassName = ObjectUtil.getClassName (mEntityTag.getBeanClassName());
            // The list return type starts selected; the ButtonGroup makes the two choices mutually
            // exclusive.
            mListRadio = new JRadioButton (SpringResourceUtil.getInstance().getMessage
                                           (ResourceKeys.actionBaseName(), "queryMethod.listRadio", entityClassName), true);
            mSingleRadio = new JRadioButton (SpringResourceUtil.getInstance().getMessage
                                             (ResourceKeys.actionBaseName(), "queryMethod.singleRadio", entityClassName));
            ButtonGroup bg = new ButtonGroup();
            bg.add (mListRadio);
            bg.add (mSingleRadio);

            checkPageComplete();
        }
        
        /**
         * An empty name or one without the "find" prefix is an error that blocks completion. A
         * name already present on the service interface only raises a warning and still lets the
         * page complete.
         */
        private void checkPageComplete()
        {
            String error = null;
            String methodName = getMethodName();
            if (methodName == null)
                error = SpringResourceUtil.getInstance().getMessage (ResourceKeys.actionBaseName(), "queryMethod.emptyNameErr");
            else if (!methodName.startsWith ("find"))
                error = SpringResourceUtil.getInstance().getMessage (ResourceKeys.actionBaseName(), "queryMethod.findPrefixErr");
            else {
                // The lookup uses a MethodInfo built from the name alone.
                MethodInfo mi = new MethodInfo (methodName, null, null);
                // The cast assumes the query document belongs to a JavaWebApp; any other WebApp
                // would throw ClassCastException here.
                JavaWebApp webApp = (JavaWebApp) mQueryTag.getDocument().getWebApp();
                if (JavaWebAppUtil.findMethod (webApp, mAssociation.getServiceInterfaceName(), mi) != null) {
                    setWarning (SpringResourceUtil.getInstance().getMessage (ResourceKeys.actionBaseName(), "queryMethod.existsErr", methodName));
                    setPageComplete (true);
                    return;
                }
            }
            // A valid name that is not already on the interface reaches here with error null,
            // which completes the page and clears the error text.
            setPageComplete (error == null);
            setError (error);
        }
    }
}
