/*
 * Installs the Spring facet into a web project: after the inherited library install, it copies
 * applicationContext.xml into WEB-INF, registers a listener in web.xml from a template, copies a
 * .springBeans config into the project folder and fills in its application-context path
 * placeholder. It then refreshes the folder, reports the plugin as installed, and adds the Spring
 * nature on a delayed Swing timer. Progress has four units: one for the superclass install and
 * three reported by this method.
 */
package com.bea.wstudio.spring.facet;

import com.bea.workshop.common.wtp.java.core.libprov.LibrariesFacetInstallDelegate;
import com.bea.wstudio.spring.SpringPlugin;
import com.bea.wstudio.spring.SpringResourceUtil;
import com.bea.wstudio.spring.resources.ResourceKeys;
import com.m7.util.FileUtil;
import com.m7.util.StringUtil;
import com.m7.util.UrlUtil;
import com.m7.wide.WideEnv;
import com.m7.wide.eclipse.project.facet.FacetUtil;
import com.m7.wide.jsp.facet.FacetInstallUtil;
import com.m7.wide.jwebapp.JavaWebApp;
import com.m7.wide.project.WebProject;
import com.m7.wide.webapp.WebAppPlugin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

import javax.swing.Timer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public class SpringFacetInstallDelegate
        extends LibrariesFacetInstallDelegate
        implements IDelegate
{
    public SpringFacetInstallDelegate()
    {
        super();
    }

    public void execute(IProject project,
                        IProjectFacetVersion fv,
                        java.lang.Object config,
                        IProgressMonitor monitor)
            throws CoreException
    {
        // Four units in all: one handed to the superclass below, then one each after the file
        // copies, after the refresh and after facetInstalled.
        monitor.beginTask("", 4);

        monitor.setTaskName(SpringResourceUtil.getInstance()
                .getMessage(ResourceKeys.facetBaseName(), "facet.configuring"));

        FacetInstallUtil.ensureValidWebProject(project);

        super.execute(project, fv, config,
                new SubProgressMonitor(monitor, 1));

        try
        {
            WebProject webProject = FacetInstallUtil.getValidWebProject(project);
            // Without a valid web project there is nothing to configure; the finally block still
            // closes the monitor.
            if (webProject == null)
            {
                return;
            }

            // All paths below use the project's first web app, with its root URL taken as a file
            // path.
            File webAppRootDir = new File(webProject.getWebApp(0).getRootUrl().getPath());

            // When this flag is false, existing files are kept and each copy returns a map of the
            // files it skipped, which is reported to the user below.
            boolean overwrite = FacetUtil.NewWebProjectWizard_New;
            SpringPlugin plugin = (SpringPlugin) webProject.getWebApp(0).getPlugin("com.m7.webapp.plugin.spring");
            URL pluginUrl = plugin.getMetaData().getUrl();
            File newAppDir = UrlUtil.getUrlFile(UrlUtil.resolveUri(pluginUrl,
                    "new-app/"));

            // The second copy below passes this map back in, so files skipped by both copies end
            // up in one map.
            Map map = FacetUtil.copyFiles( //returns list of files not overwritten, if overwrite was false
                    Arrays.asList(new File[]{new File(newAppDir, "applicationContext.xml")}),
                    new File(webAppRootDir, "WEB-INF/"),
                    null, overwrite);

            //register the spring servlet listener into web.xml
            FacetInstallUtil.updateWebXml(
                        FileUtil.getFileUrl(new File(newAppDir, "web.xml")),
                        (JavaWebApp)webProject.getWebApp(0)
            );

            //copy config file for the project:
            map = FacetUtil.copyFiles( //returns list of files not overwritten, if overwrite was false
                    Arrays.asList(new File[]{new File(newAppDir, ".springBeans")}),
                    webProject.getProjectFolder(), map, overwrite);

            monitor.worked(1);

            if (!overwrite && map != null && !map.isEmpty())
            {
                FacetInstallUtil.showOverwriteFiles(map, webProject);
            }

            //correct path to applicationContext from config file:
            File configFile = new File(webProject.getProjectFolder(), ".springBeans");
            // The placeholder in .springBeans is replaced by the path of
            // WEB-INF/applicationContext.xml relative to the project folder, for example
            // WebContent/WEB-INF/applicationContext.xml when the web root is WebContent; a kept
            // file without the placeholder is left unchanged.
            if (configFile.exists())
            {
                final String PATTERN = "${defaultApplicationContextFile}";

                String configFileContent = FileUtil.readTextFile(configFile);


                if (configFileContent.indexOf(PATTERN) > 0)
                {
                    File defaultAppContextFile = new File(webAppRootDir, "WEB-INF/applicationContext.xml");
                    String uri = FileUtil.getRelative(webProject.getProjectFolder(), defaultAppContextFile);

                    configFileContent = StringUtil.strReplace(configFileContent, PATTERN, uri);
                    FileUtil.writeTextFile(configFile, configFileContent);
                }

            }
            // The files were written directly to disk, so the folder is refreshed for the
            // workspace to see them.
            WideEnv.getEnv().refreshPath(webProject.getProjectFolder());

            monitor.worked(1);

            FacetInstallUtil.facetInstalled(project,
                    new WebAppPlugin[]{plugin},
                    monitor,
                    FacetUtil.NewWebProjectWizard_New);

            monitor.worked(1);

            //add the Spring nature after a 10 second delay
            Timer timer = new Timer(10000, new ActionListener()
            {
                // Runs on the Swing event thread when the timer fires; a Swing Timer repeats by
                // default, so stopping it first makes the nature get added only once.
                public void actionPerformed(ActionEvent e)
                {
                    ((Timer) e.getSource()).stop();
                    plugin.getSpringIDESupport().addNature();
                }
            });
            timer.start();

        }
        catch (IOException e)
        {
            // A failure to copy, read or write files reaches the facet framework as a
            // CoreException with an ERROR status.
            IStatus status = new Status(IStatus.ERROR, "org.eclipse.core.runtime", 1, "error copying files", e); //$NON-NLS-1$ //$NON-NLS-2$
            throw new CoreException(status);
        } finally
        {
            monitor.done();
        }
    }

}
