// Stand-in for the IDE: a web project on a folder (.project, project.properties, src/,
// WebContent/), with its one Java web application.
package com.m7.wide.project;

import com.m7.util.FileUtil;
import com.m7.wide.jwebapp.JavaWebApp;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;

public class WebProject {
    public static final String PROPERTIES_FILE = "project.properties";

    private static final Map<IProject, WebProject> OPEN = new HashMap<>();

    private final File mFolder;
    private final IProject mEclipseProject;
    private final ProjectProperties mProperties;
    private final JavaWebApp mWebApp;

    /** Opens the project on folder and loads its web app's plug-ins. */
    public static WebProject open(File folder) {
        WebProject project = new WebProject(folder.getAbsoluteFile());
        synchronized (OPEN) {
            OPEN.put(project.mEclipseProject, project);
        }
        project.mWebApp.loadPlugins();
        return project;
    }

    public static WebProject forEclipseProject(IProject project) {
        synchronized (OPEN) {
            return OPEN.get(project);
        }
    }

    private WebProject(File folder) {
        mFolder = folder;
        // Here the Eclipse project object is built directly on the folder with a constructor,
        // unlike Eclipse, where IProject is an interface whose instances come from the workspace
        // root.
        mEclipseProject = new IProject(folder);
        mProperties = new ProjectProperties(new File(folder, PROPERTIES_FILE));
        mWebApp = new JavaWebApp(this);
    }

    public JavaWebApp getWebApp(int index) {
        return mWebApp;
    }

    public File getProjectFolder() {
        return mFolder;
    }

    public URL getProjectFolderUrl() {
        return FileUtil.getFileUrl(mFolder);
    }

    public IProject getEclipseProject() {
        return mEclipseProject;
    }

    public ProjectProperties getProjectProperties() {
        return mProperties;
    }

    public String getProperty(String name) {
        return mProperties.get(name);
    }

    /** A null value removes the property; saved at once. */
    public void setProperty(String name, String value) {
        mProperties.set(name, value);
        try {
            saveProjectFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveProjectFile() throws IOException {
        mProperties.save();
    }

    public String getProjectName() {
        return mFolder.getName();
    }

    public File getScratchFolder(WebApp webApp) {
        File dir = new File(mFolder, ".scratch");
        dir.mkdirs();
        return dir;
    }
}
