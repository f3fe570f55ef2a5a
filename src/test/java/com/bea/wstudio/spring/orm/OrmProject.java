/*
 * Builds a web project for the ORM-class wizard tests, then drives and checks the wizard. create
 * copies the Spring jar and either the JPA or the Hibernate jar, and writes two entity classes
 * with their mapping files and named queries. newService returns a WizardDialog.Driver that
 * answers each dialog the wizard shows. runWizard sets that driver in the static
 * WizardDialog.driver for one interact call and clears it afterwards. compile then builds every
 * source under src with javac, using the jars in WEB-INF/lib as the class path.
 */
package com.bea.wstudio.spring.orm;

import com.bea.wstudio.spring.TestProject;
import com.bea.wstudio.spring.Ui;
import com.m7.swing.wizard.WizardDialog;
import com.m7.wide.Host;
import com.m7.wide.eclipse.dialog.SwingWizardWrapper;
import com.m7.wide.jstudio.newwizards.NewArtifactWizard;
import com.m7.wide.jstudio.tags.table.RowTablePanel;
import com.m7.wide.jwebapp.ui.PackageChooserDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/** A web project with two mapped entities, and a person's run of the New ORM classes wizard. */
public class OrmProject {
    public static final String CONTEXT = "WebContent/WEB-INF/applicationContext.xml";
    /**
     * These class names are only used to locate the jars TestProject.jarOf copies into
     * WEB-INF/lib.
     */
    public static final String SPRING = "org.springframework.orm.jpa.support.JpaDaoSupport";
    public static final String HIBERNATE = "org.hibernate.Session";
    public static final String JPA = "javax.persistence.EntityManager";

    /**
     * Only the exact string JPA selects the JPA jar; any other provider gets the Hibernate jar.
     * The string is also written as orm.provider to project.properties.
     */
    public static TestProject create(File dir, String provider) throws Exception {
        TestProject p = new TestProject(dir).nature().webXml("/WEB-INF/applicationContext.xml")
            .beans(CONTEXT, "").jar(SPRING).jar(provider.equals("JPA") ? JPA : HIBERNATE)
            .file("project.properties", "orm.provider=" + provider + "\n");
        // Order's id has a Hibernate type name; Item is mapped by a short name in the mapping's
        // package, with an untyped id: its type is the field's.
        entity(p, "Order", "String", "<hibernate-mapping>\n<class name=\"com.acme.model.Order\"><id name=\"id\" type=\"string\"/>",
            "<query name=\"byCustomer\">from Order o where o.name = :name and o.city = :city or o.name = :name</query>");
        entity(p, "Item", "long", "<hibernate-mapping package=\"com.acme.model\">\n<class name=\"Item\"><id name=\"id\" column=\"ID\"/>",
            "<query name=\"byNumber\">from Item i where i.number = :number</query>");
        // The packages that the driver will choose already exist as folders before the wizard
        // runs.
        new File(dir, "src/com/acme/service").mkdirs();
        new File(dir, "src/com/acme/dao").mkdirs();
        return p.open();
    }

    /**
     * The mapping argument opens the class element, and this method closes it before appending the
     * query. The class gets a public id field of type pk, such as long for Item.
     */
    private static void entity(TestProject p, String name, String pk, String mapping, String query) throws Exception {
        p.file("src/com/acme/model/" + name + ".java", "package com.acme.model;\npublic class " + name + " {\n    public "
            + pk + " id;\n}\n");
        p.file("src/com/acme/model/" + name + ".hbm.xml", mapping + "</class>\n" + query + "\n</hibernate-mapping>\n");
    }

    /** Answers the wizard: a new service for the entities, its packages chosen, then Next and Finish. */
    public static WizardDialog.Driver newService(String service, String... entities) {
        return newServiceWithTemplates(null, service, entities);
    }

    /** The same, with the overriding templates folder given on the second page. */
    public static WizardDialog.Driver newServiceWithTemplates(String templates, String service, String... entities) {
        // Each call builds its own queue. Successive package prompts take the service package,
        // then the dao package twice, and poll returns null once all three are used.
        Deque<String> packages = new ArrayDeque<String>(List.of("com.acme.service", "com.acme.dao", "com.acme.dao"));
        // Called once for each dialog the wizard opens; whatever it returns is taken as that
        // dialog's answer.
        return asked -> {
            if (asked instanceof PackageChooserDialog)
                return packages.poll();
            WizardDialog d = (WizardDialog) asked;
            // On the editor page, the first text field gets the service name, and each entity is
            // ticked by its button text, for example Order - com.acme.model. Then the button
            // labelled ... and the page's last two buttons are pressed, and ok closes the dialog.
            if (Ui.pageName(d).equals("EditorPage")) {
                Ui.find(d.getCurrentPage(), JTextField.class).get(0).setText(service);
                for (String entity : entities)
                    Ui.click(d.getCurrentPage(), entity + " - com.acme.model");
                Ui.click(d.getCurrentPage(), "...");
                List<javax.swing.JButton> browse = Ui.find(d.getCurrentPage(), javax.swing.JButton.class);
                browse.get(browse.size() - 2).doClick();
                browse.get(browse.size() - 1).doClick();
                return d.ok();
            }
            // With a service name, a row is added to the first table before moving on; with null,
            // the wizard goes straight to the next page.
            if (service != null)
                Ui.find(d.getCurrentPage(), RowTablePanel.class).get(0).add();
            d.next();
            // Given a templates folder, the first check box on the second page is ticked and the
            // folder goes into that page's last text field.
            if (templates != null) {
                Ui.find(d.getCurrentPage(), JCheckBox.class).get(0).setSelected(true);
                List<JTextField> fields = Ui.find(d.getCurrentPage(), JTextField.class);
                fields.get(fields.size() - 1).setText(templates);
            }
            return d.finish();
        };
    }

    /** Starts the New wizard registered by plugin.xml on the project, driven by driver. */
    public static boolean runWizard(TestProject p, WizardDialog.Driver driver) {
        // The wizard comes from the newWizard entry in plugin.xml, unwrapped from its wrapper and
        // bound to the project's first web app.
        NewArtifactWizard wizard = (NewArtifactWizard) ((SwingWizardWrapper) Host.create("newWizard", "class")).getWizard();
        wizard.setWebApp(p.project.getWebApp(0));
        // The driver is static, so it is cleared in finally; a failed run then never leaves it in
        // place for the next test.
        WizardDialog.driver = driver;
        try {
            return WizardDialog.interact(wizard);
        } finally {
            WizardDialog.driver = null;
        }
    }

    /** Compiles every source under src/ against the jars of WEB-INF/lib; javac's exit code. */
    public static int compile(TestProject p) throws Exception {
        List<String> sources;
        try (Stream<Path> files = Files.walk(new File(p.dir, "src").toPath())) {
            // Walks src recursively and keeps only .java files, including any written by the
            // wizard.
            sources = files.map(Path::toString).filter(f -> f.endsWith(".java")).collect(Collectors.toList());
        }
        String cp;
        try (Stream<Path> jars = Files.list(new File(p.dir, "WebContent/WEB-INF/lib").toPath())) {
            // Joins the lib jars with the platform path separator into one class path.
            cp = jars.map(Path::toString).collect(Collectors.joining(File.pathSeparator));
        }
        File out = new File(p.dir, "classes");
        out.mkdirs();
        // Returns javac's exit code, where 0 means every source compiled.
        return Ui.compile(sources, cp, out.getPath());
    }
}
