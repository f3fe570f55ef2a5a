// Stand-in for the IDE: plays the IDE on one web project folder. It loads the plug-in registered
// by plugin.xml (folder: -Dwide.plugin.dir, default the current folder), refreshes the project
// before each typed command, and runs each IDE action through the class plugin.xml registers.
package com.m7.wide;

import com.m7.swing.wizard.Wizard;
import com.m7.swing.wizard.WizardDialog;
import com.m7.util.UrlUtil;
import com.m7.wide.doceditor.DocRetriever;
import com.m7.wide.eclipse.dialog.SwingWizardWrapper;
import com.m7.wide.eclipse.library.WsLibraryPreferencePage;
import com.m7.wide.eclipse.project.facet.SingularLibraryProviderLibInstallRecordUpgradeParticipant;
import com.m7.wide.hibernate.HibernatePlugin;
import com.m7.wide.jstudio.newwizards.NewArtifactWizard;
import com.m7.wide.jstudio.tags.DefaultTagEditor;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.DocumentFactory;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.orm.config.ORMConfigDoc;
import com.m7.wide.project.WebProject;
import com.m7.wide.webapp.WebAppPlugin;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.w3c.dom.Element;

public class Launcher {
    static final String SPRING = "com.m7.webapp.plugin.spring";

    private static final String HELP = String.join("\n",
        "commands:",
        "  beans                         Spring enabled, version, beans files and every bean",
        "  facet add [VERSION]           add the Spring facet (2.0 unless given)",
        "  facet version VERSION         change the facet version",
        "  facet upgrade                 upgrade the library install records",
        "  prefs                         open the Spring libraries preference page",
        "  wizard                        open the New ORM classes wizard",
        "  query MAPPING_FILE NAME       run the query tag editor's action on a named query",
        "  hibconfig set FILE            set the project's Hibernate config file",
        "  hibconfig generate            generate the Hibernate config (prints its file)",
        "  mapping add|remove RESOURCE   add or remove a mapping resource",
        "  mapping list                  list the mapping resources",
        "  prop get NAME                 get an ORM property of the config document",
        "  prop set NAME [VALUE]         set it (no value removes it)",
        "  quit");

    private final WebProject mProject;

    public Launcher(File projectFolder) throws Exception {
        Host.loadPlugin(new File(System.getProperty("wide.plugin.dir", ".")));
        mProject = WebProject.open(projectFolder);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: Launcher PROJECT_FOLDER");
            System.exit(2);
        }
        Launcher launcher = new Launcher(new File(args[0]));
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        System.out.print("> ");
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            if (!line.trim().isEmpty()) {
                try {
                    launcher.run(line.trim().split("\\s+"));
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }
            }
            System.out.print("> ");
        }
        System.exit(0);
    }

    /** Runs one command, after refreshing the project as the IDE does. */
    public void run(String... cmd) throws Exception {
        WideEnv.getEnv().refreshPath(mProject.getProjectFolder());
        String arg = cmd.length > 1 ? cmd[1] : "";
        switch (cmd[0] + " " + arg) {
        case "beans ":
            showBeans();
            break;
        case "facet add":
        case "facet version":
            IDelegate delegate = (IDelegate) Host.create("facet", arg.equals("add") ? "installDelegate" : "versionChangeDelegate");
            Element facet = Host.getExtensions("facet").get(0);
            delegate.execute(mProject.getEclipseProject(), ProjectFacetsManager.getProjectFacet(facet.getAttribute("id"))
                .getVersion(cmd.length > 2 ? cmd[2] : "2.0"), null, new NullProgressMonitor());
            System.out.println("facet " + facet.getAttribute("id") + " " + mProject.getProperty("facet." + facet.getAttribute("id") + ".version"));
            break;
        case "facet upgrade":
            SingularLibraryProviderLibInstallRecordUpgradeParticipant participant =
                (SingularLibraryProviderLibInstallRecordUpgradeParticipant) Host.create("libInstallRecordUpgradeParticipant", "class");
            System.out.println(participant.upgrade(mProject) ? "upgraded" : "nothing to upgrade");
            break;
        case "prefs ":
            WsLibraryPreferencePage page = (WsLibraryPreferencePage) Host.create("preferencePage", "class");
            page.createContents();
            if (GraphicsEnvironment.isHeadless())
                System.out.println(describe(page));
            else
                JOptionPane.showMessageDialog(null, page, "Preferences", JOptionPane.PLAIN_MESSAGE);
            break;
        case "wizard ":
            Wizard wizard = ((SwingWizardWrapper) Host.create("newWizard", "class")).getWizard();
            ((NewArtifactWizard) wizard).setWebApp(mProject.getWebApp(0));
            System.out.println(WizardDialog.interact(wizard) ? "finished" : "cancelled");
            break;
        default:
            runOrmCommand(cmd, arg);
        }
    }

    private void runOrmCommand(String[] cmd, String arg) throws Exception {
        HibernatePlugin hibernate = (HibernatePlugin) mProject.getWebApp(0).getPlugin(HibernatePlugin.TYPE);
        String value = cmd.length > 2 ? cmd[2] : null;
        switch (cmd[0] + " " + arg) {
        case "hibconfig set":
            String error = hibernate.setConfigFile(resolve(value), value);
            System.out.println(error != null ? error : "Hibernate config file: " + value);
            break;
        case "hibconfig generate":
            System.out.println(hibernate.getConfigurator().ensureHibernateConfigFile());
            break;
        case "mapping add":
            hibernate.addMappingResource(value);
            System.out.println(hibernate.getMappingResources());
            break;
        case "mapping remove":
            hibernate.deleteMappingResource(value);
            System.out.println(hibernate.getMappingResources());
            break;
        case "mapping list":
            System.out.println(hibernate.getMappingResources());
            break;
        case "prop get":
            ORMConfigDoc doc = hibernate.getConfigurator().getConfigDoc();
            System.out.println(doc == null ? "no config document" : value + " = " + doc.getORMPropertyValue(value));
            break;
        case "prop set":
            DocRetriever retriever = new DocRetriever(hibernate.getConfigurator().getConfigFileUrl(), mProject.getWebApp(0));
            ((ORMConfigDoc) retriever.getDocument()).setORMPropertyValue(value, cmd.length > 3 ? cmd[3] : null);
            retriever.save();
            System.out.println(value + " = " + (cmd.length > 3 ? cmd[3] : "(removed)"));
            break;
        default:
            if (cmd[0].equals("query") && cmd.length == 3)
                runQueryAction(cmd[1], cmd[2]);
            else
                System.out.println(HELP);
        }
    }

    private URL resolve(String path) {
        return UrlUtil.resolveUri(mProject.getProjectFolderUrl(), path);
    }

    /** Shows what the Spring plug-in knows, through its public methods (the host names no plug-in class). */
    private void showBeans() throws Exception {
        WebAppPlugin spring = mProject.getWebApp(0).getPlugin(SPRING);
        System.out.println("Spring enabled: " + spring.isEnabled());
        int version = (Integer) call(spring, "getSpringVersion");
        System.out.println("Spring version: " + (version == 2 ? "2.0" : "1.2"));
        System.out.println("Beans files:");
        for (Object url : (Collection) call(call(spring, "getSpringConfig"), "getBeansFilesUrls"))
            System.out.println("  " + UrlUtil.makeRelative(mProject.getProjectFolderUrl(), (URL) url));
        Object beans = call(spring, "getCompoundSpringBeans");
        for (Object doc : (List) call(beans, "getDocuments")) {
            System.out.println("Beans of " + UrlUtil.getUrlFileName(((Document) doc).getDocumentUrl()) + ":");
            for (Object bean : (List) call(doc, "getBeans")) {
                TagElem tag = (TagElem) bean;
                System.out.println("  " + ElementUtil.getFixedAttrValue(tag, "id") + " : "
                    + ElementUtil.getFixedAttrValue(tag, "class"));
            }
        }
    }

    private static Object call(Object target, String method) throws Exception {
        return target.getClass().getMethod(method).invoke(target);
    }

    /** Runs the action of the tag editor registered for query tags on the named query. */
    private void runQueryAction(String mappingFile, String queryName) throws Exception {
        Document doc = DocumentFactory.createDocument(resolve(mappingFile), mProject.getWebApp(0));
        TagElem query = findQuery(doc.getContentRootTag(), queryName);
        if (query == null) {
            System.out.println("No query " + queryName + " in " + mappingFile);
            return;
        }
        DefaultTagEditor editor = (DefaultTagEditor) Host.createTagEditor(doc.getMetaData().getId(), "query", query);
        List actions = editor == null ? List.of() : editor.getActions();
        if (actions.isEmpty()) {
            System.out.println("The tag editor offers no action on this query.");
            return;
        }
        Action action = (Action) actions.get(0);
        System.out.println("Running: " + action.getValue(Action.NAME));
        action.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, ""));
    }

    private static TagElem findQuery(TagElem parent, String name) {
        for (int i = 0; i < parent.getChildrenCount(); i++) {
            if (!(parent.getChild(i) instanceof TagElem))
                continue;
            TagElem child = (TagElem) parent.getChild(i);
            if (child.getTagDefinition().getName().equals("query") && name.equals(ElementUtil.getFixedAttrValue(child, "name")))
                return child;
            TagElem found = findQuery(child, name);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The texts a headless run shows of a page. */
    private static String describe(java.awt.Container container) {
        StringBuilder out = new StringBuilder();
        for (java.awt.Component c : container.getComponents()) {
            if (c instanceof javax.swing.JLabel)
                out.append(((javax.swing.JLabel) c).getText()).append('\n');
            else if (c instanceof javax.swing.JList)
                for (int i = 0; i < ((javax.swing.JList) c).getModel().getSize(); i++)
                    out.append("  ").append(((javax.swing.JList) c).getModel().getElementAt(i)).append('\n');
            else if (c instanceof java.awt.Container)
                out.append(describe((java.awt.Container) c));
        }
        return out.toString();
    }
}
