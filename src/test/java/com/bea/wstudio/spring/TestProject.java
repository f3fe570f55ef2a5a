/*
 * Builds a project folder on disk through chained calls, each writing one file and returning this,
 * then opens it as a web project. open loads the plug-in descriptor from the working directory
 * before opening, so files written before open are seen by the first load. Files changed later are
 * seen only after refresh. spring and plugin reach plug-ins of the project's first web app and
 * need open to have run, because project is null until then.
 */
package com.bea.wstudio.spring;

import com.m7.util.FileUtil;
import com.m7.wide.Host;
import com.m7.wide.WideEnv;
import com.m7.wide.project.WebProject;
import com.m7.wide.webapp.WebAppPlugin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** A web project folder made by hand, opened the way the IDE opens it, with plugin.xml loaded. */
public class TestProject {
    /**
     * The nature id that nature() writes into .project; the facet test checks that the install
     * delegate adds it.
     */
    public static final String NATURE = "org.springframework.ide.eclipse.core.springnature";
    /**
     * The XML declaration and DOCTYPE that beans prepends to every beans file; the edit test
     * checks that the DOCTYPE survives a save.
     */
    public static final String BEANS_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<!DOCTYPE beans PUBLIC \"-//SPRING//DTD BEAN//EN\" \"http://www.springframework.org/dtd/spring-beans.dtd\">\n";

    public final File dir;
    public WebProject project;

    public TestProject(File dir) {
        this.dir = dir;
    }

    /**
     * Overwrites any earlier content of the path, so calling it again with a name replaces that
     * file.
     */
    public TestProject file(String path, String text) throws IOException {
        FileUtil.writeTextFile(new File(dir, path), text);
        return this;
    }

    public TestProject nature() throws IOException {
        return file(".project", "<projectDescription><name>p</name><natures><nature>" + NATURE
            + "</nature></natures></projectDescription>");
    }

    /**
     * Writes a whole new web.xml with a single context parameter, replacing any earlier web.xml.
     */
    public TestProject webXml(String contextConfigLocation) throws IOException {
        return file("WebContent/WEB-INF/web.xml", "<web-app><context-param><param-name>contextConfigLocation</param-name>"
            + "<param-value>" + contextConfigLocation + "</param-value></context-param></web-app>");
    }

    /**
     * Wraps the fragment in a beans root; an empty fragment gives a valid file with no beans.
     */
    public TestProject beans(String path, String beans) throws IOException {
        return file(path, BEANS_HEAD + "<beans>\n" + beans + "\n</beans>\n");
    }

    /** Copies the jar holding the class (from the test class path) to WEB-INF/lib. */
    public TestProject jar(String className) throws Exception {
        File jar = jarOf(className);
        File lib = new File(dir, "WebContent/WEB-INF/lib");
        lib.mkdirs();
        Files.copy(jar.toPath(), new File(lib, jar.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        return this;
    }

    public static File jarOf(String className) throws Exception {
        // The class is loaded from the test class path, and the location of its code source is
        // taken as the file to copy.
        return new File(Class.forName(className).getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    public TestProject open() throws IOException {
        // Loads the plug-in from the working directory on each open, before the project is opened,
        // so the plug-ins exist when the web app is built.
        Host.loadPlugin(new File("."));
        project = WebProject.open(dir);
        return this;
    }

    public void refresh() {
        // Asks the environment to rescan the folder; plug-ins see files edited after open only
        // after this.
        WideEnv.getEnv().refreshPath(dir);
    }

    public SpringPlugin spring() {
        return (SpringPlugin) plugin(SpringPlugin.PLUGIN_TYPE);
    }

    public WebAppPlugin plugin(String type) {
        return project.getWebApp(0).getPlugin(type);
    }

    public String read(String path) throws IOException {
        return FileUtil.readTextFile(new File(dir, path));
    }
}
