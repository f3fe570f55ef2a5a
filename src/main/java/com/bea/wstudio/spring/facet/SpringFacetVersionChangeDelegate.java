/*
 * Handles a Spring facet version change. The inherited library version change runs first under a
 * sub-monitor, and then FacetInstallUtil.facetVersionChanged notifies the project, with the
 * monitor closed in every case.
 */
package com.bea.wstudio.spring.facet;

import com.bea.workshop.common.wtp.java.core.libprov.LibrariesFacetVersionChangeDelegate;
import com.bea.wstudio.spring.SpringResourceUtil;
import com.bea.wstudio.spring.resources.ResourceKeys;
import com.m7.wide.jsp.facet.FacetInstallUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public class SpringFacetVersionChangeDelegate
    extends LibrariesFacetVersionChangeDelegate
{
    public SpringFacetVersionChangeDelegate()
    {
        super();
    }
    
    public void execute( final IProject project,
                         final IProjectFacetVersion fv,
                         final java.lang.Object config,
                         final IProgressMonitor monitor )
        throws CoreException                         
    {
        // One unit, handed whole to the superclass through the sub-monitor below.
        monitor.beginTask( "", 1 ); //$NON-NLS-1$
        
        monitor.setTaskName(SpringResourceUtil.getInstance()
                .getMessage(ResourceKeys.facetBaseName(), "facet.configuring")); //$NON-NLS-1$
        
        super.execute( project, fv, config, new SubProgressMonitor( monitor, 1 ) );
    
        try
        {        
            // Runs only if the superclass change returned without throwing.
            FacetInstallUtil.facetVersionChanged( project );
            
            monitor.worked( 1 );
        }
        finally
        {
            // Closes the monitor even when facetVersionChanged throws.
            monitor.done();
        }
    }
}
