// Stand-in for the IDE: installs a facet's libraries; here it records the facet's installed
// version in the project (the library install record).
package com.bea.workshop.common.wtp.java.core.libprov;

import com.m7.wide.project.WebProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public class LibrariesFacetInstallDelegate implements IDelegate {
    public void execute(IProject project, IProjectFacetVersion fv, Object config, IProgressMonitor monitor)
        throws CoreException {
        monitor.beginTask("", 1);
        WebProject.forEclipseProject(project).setProperty(
            "facet." + fv.getProjectFacet().getId() + ".version", fv.getVersionString());
        monitor.done();
    }
}
