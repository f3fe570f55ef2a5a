/*
 * Exercises the facet delegates, the library-record upgrade participant and the preference page
 * the plug-in registers, on projects built with TestProject. run creates a delegate from a
 * plugin.xml attribute through Host.create and executes it for one version of the workshop.spring
 * facet. The tests then read back the files, project properties and plug-in state the delegate
 * left behind. The install delegate adds the nature only some time after it returns, so one test
 * polls for it with a deadline.
 */
package com.bea.wstudio.spring.facet;

import static org.junit.Assert.*;

import com.bea.wstudio.spring.SpringPlugin;
import com.bea.wstudio.spring.TestProject;
import com.m7.wide.Host;
import com.m7.wide.eclipse.library.WsLibraryPreferencePage;
import com.m7.wide.eclipse.project.facet.SingularLibraryProviderLibInstallRecordUpgradeParticipant;
import com.m7.wide.webapp.WebAppPluginMetaData;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Spring facet, its version, library records and preference page. */
public class SpringFacetTest {
    /**
     * The beans file the install delegate creates and registers when none exists.
     */
    private static final String CONTEXT = "WebContent/WEB-INF/applicationContext.xml";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * delegateAttr names the plugin.xml attribute holding the delegate class, for example
     * installDelegate or versionChangeDelegate. The facet version is looked up by its version
     * string, and null is passed as the delegate's config object.
     */
    private void run(TestProject p, String delegateAttr, String version) throws Exception {
        IDelegate delegate = (IDelegate) Host.create("facet", delegateAttr);
        delegate.execute(p.project.getEclipseProject(),
            ProjectFacetsManager.getProjectFacet("workshop.spring").getVersion(version), null, new NullProgressMonitor());
    }

    @Test
    public void addingTheFacetToAnEmptyFolder() throws Exception {
        // An empty folder, with no nature and no web.xml, still opens. It gives no beans and the
        // same version as a project without Spring 2 jars.
        TestProject p = new TestProject(tmp.getRoot()).open();
        assertTrue(p.spring().getCompoundSpringBeans().getBeans().isEmpty());
        assertEquals(SpringPlugin.SPRING_1_2, p.spring().getSpringVersion());
        // The jar is copied after open, so the change of version can only come from the delegate
        // reconfiguring the plug-in.
        p.jar("org.springframework.orm.jpa.support.JpaDaoSupport");
        run(p, "installDelegate", "2.0");
        assertEquals("the delegate reconfigures the plug-in", SpringPlugin.SPRING_2_0, p.spring().getSpringVersion());

        assertTrue(new File(p.dir, CONTEXT).exists());
        String webXml = p.read("WebContent/WEB-INF/web.xml");
        // The delegate writes the context parameter naming the new file and registers Spring's
        // context-loader listener in web.xml.
        assertTrue(webXml, webXml.contains("<param-value>/WEB-INF/applicationContext.xml</param-value>"));
        assertTrue(webXml, webXml.contains("org.springframework.web.context.ContextLoaderListener"));
        assertTrue(p.read(".springBeans").contains("<config>" + CONTEXT + "</config>"));
        assertEquals("2.0", p.project.getProperty("facet.workshop.spring.version"));
        // Right after execute, the nature is not there yet.
        assertFalse(p.spring().isEnabled());

        // The nature comes 10 s later. No refresh here: the delegate's own left no stale beans.
        for (long end = System.currentTimeMillis() + 30000; !p.spring().isEnabled() && System.currentTimeMillis() < end;)
            Thread.sleep(100);
        // The loop ends quietly once 30 s have passed; this assertion is what fails if the nature
        // never arrived.
        assertTrue(p.read(".project").contains(TestProject.NATURE));
        assertEquals(1, p.spring().getCompoundSpringBeans().getDocuments().size());

        // An edit of web.xml after the nature has been seen is seen too.
        p.refresh();
        // The refresh picks up the state the delegate left, which lists one file.
        assertEquals(1, p.spring().getSpringConfig().getBeansFilesUrls().size());
        // Appends a second entry to the existing parameter value and writes an empty beans file
        // for it, so after the refresh two files are listed.
        p.file("WebContent/WEB-INF/web.xml", p.read("WebContent/WEB-INF/web.xml")
            .replace("/WEB-INF/applicationContext.xml<", "/WEB-INF/applicationContext.xml, /WEB-INF/more.xml<"))
            .beans("WebContent/WEB-INF/more.xml", "");
        p.refresh();
        assertEquals(2, p.spring().getSpringConfig().getBeansFilesUrls().size());
    }

    @Test
    public void existingFilesAreKeptAndReported() throws Exception {
        // Every file the install delegate would write already exists here. web.xml uses the 2.3
        // DTD, carries a comment, already names applicationContext.xml and has a servlet; the
        // context holds bean "mine"; .springBeans lists mine.xml.
        TestProject p = new TestProject(tmp.getRoot()).file("WebContent/WEB-INF/web.xml", "<?xml version=\"1.0\"?>\n"
                + "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" "
                + "\"http://java.sun.com/dtd/web-app_2_3.dtd\">\n<web-app>\n  <!-- the shop -->\n"
                + "  <context-param><param-name>contextConfigLocation</param-name><param-value>/WEB-INF/applicationContext.xml"
                + "</param-value></context-param>\n  <servlet><servlet-name>s</servlet-name><servlet-class>x.S</servlet-class></servlet>\n"
                + "</web-app>\n")
            .file(CONTEXT, "<beans><bean id=\"mine\"/></beans>")
            .file(".springBeans", "<beansProjectDescription><configs><config>mine.xml</config></configs></beansProjectDescription>")
            .open();
        // The delegate reports to System.out, so output is captured during the run. The finally
        // block restores the stream even if execute throws, so later tests print normally.
        PrintStream out = System.out;
        ByteArrayOutputStream report = new ByteArrayOutputStream();
        System.setOut(new PrintStream(report, true));
        try {
            run(p, "installDelegate", "2.0");
        } finally {
            System.setOut(out);
        }
        // The existing context and .springBeans are not overwritten, and the captured report names
        // both of them.
        assertTrue(p.read(CONTEXT).contains("mine"));
        assertTrue(p.read(".springBeans").contains("<config>mine.xml</config>"));
        assertTrue(report.toString(), report.toString().contains(CONTEXT) && report.toString().contains(".springBeans"));
        String webXml = p.read("WebContent/WEB-INF/web.xml");
        // The split count gives occurrences: one part before and one after a single match gives
        // one, so no second context parameter was added.
        assertEquals(webXml, 1, webXml.split("contextConfigLocation").length - 1);
        // The DOCTYPE and the comment survive the rewrite of web.xml.
        assertTrue(webXml, webXml.contains("<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\"")
            && webXml.contains("<!-- the shop -->"));
        // The listener goes after context-param and before servlet, which is the element order the
        // web-app 2.3 DTD requires.
        assertTrue(webXml, webXml.indexOf("<context-param>") < webXml.indexOf("<listener>")
            && webXml.indexOf("<listener>") < webXml.indexOf("<servlet>"));
    }

    @Test
    public void changingTheVersionRecordsItAndKeepsTheFiles() throws Exception {
        TestProject p = new TestProject(tmp.getRoot()).nature().webXml("/WEB-INF/a.xml")
            .beans("WebContent/WEB-INF/a.xml", "<bean id=\"a\"/>").open();
        // The beans are loaded before the version changes, so the later count shows they are still
        // there after the reconfiguration.
        p.spring().getCompoundSpringBeans();
        assertEquals(SpringPlugin.SPRING_1_2, p.spring().getSpringVersion());
        p.jar("org.springframework.orm.jpa.support.JpaDaoSupport");
        run(p, "versionChangeDelegate", "2.5");
        assertEquals("the plug-ins are reconfigured", SpringPlugin.SPRING_2_0, p.spring().getSpringVersion());
        assertEquals("2.5", p.project.getProperty("facet.workshop.spring.version"));
        // Unlike the install delegate, the version-change delegate creates no
        // applicationContext.xml.
        assertFalse(new File(p.dir, CONTEXT).exists());
        assertEquals(1, p.spring().getCompoundSpringBeans().getBeans().size());
    }

    @Test
    public void upgradingRecordsTheProviderOnlyForAFacetWithoutOne() throws Exception {
        TestProject p = new TestProject(tmp.getRoot()).open();
        // Created from the class attribute of the libInstallRecordUpgradeParticipant element in
        // plugin.xml.
        SingularLibraryProviderLibInstallRecordUpgradeParticipant participant =
            (SingularLibraryProviderLibInstallRecordUpgradeParticipant) Host.create("libInstallRecordUpgradeParticipant", "class");
        // Without a recorded facet version there is nothing to upgrade. Once a version is set, the
        // first call records the library provider and returns true, and the next call finds it
        // recorded and returns false.
        assertFalse(participant.upgrade(p.project));
        p.project.setProperty("facet.workshop.spring.version", "2.0");
        assertTrue(participant.upgrade(p.project));
        assertEquals("spring-downloadable-libraries-provider", p.project.getProperty("facet.workshop.spring.libraryProvider"));
        assertFalse(participant.upgrade(p.project));
    }

    @Test
    public void preferencePageShowsTheLibrary() throws Exception {
        // Opening a project loads plugin.xml, which Host.create needs in order to find the page.
        new TestProject(tmp.getRoot()).open();
        WsLibraryPreferencePage page = (WsLibraryPreferencePage) Host.create("preferencePage", "class");
        page.createContents();
        List<String> texts = texts(page);
        assertTrue(texts.toString(), texts.contains("Spring Framework 2.0.8") && texts.contains("spring.jar"));

        WebAppPluginMetaData registered = WebAppPluginMetaData.getMetaDataByType("com.m7.webapp.plugin.spring");
        // Registers metadata of the same type whose URL is the empty temporary folder, so the new
        // page finds no library definition.
        WebAppPluginMetaData.register(new WebAppPluginMetaData(registered.getType(), "unused", tmp.getRoot().toURI().toURL()));
        try {
            WsLibraryPreferencePage missing = (WsLibraryPreferencePage) Host.create("preferencePage", "class");
            missing.createContents();
            assertEquals("[No library definition.]", texts(missing).toString());
        } finally {
            // Puts the original metadata back even if an assertion fails, so other tests still see
            // the library.
            WebAppPluginMetaData.register(registered);
        }
    }

    /**
     * Collects the text of each JLabel and every element of each JList, and recurses into other
     * containers. A JLabel is itself a Container, but its branch comes first, so its children are
     * not searched.
     */
    private static List<String> texts(Container c) {
        List<String> result = new ArrayList<String>();
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel)
                result.add(((JLabel) child).getText());
            else if (child instanceof JList)
                for (int i = 0; i < ((JList) child).getModel().getSize(); i++)
                    result.add(String.valueOf(((JList) child).getModel().getElementAt(i)));
            else if (child instanceof Container)
                result.addAll(texts((Container) child));
        }
        return result;
    }
}
