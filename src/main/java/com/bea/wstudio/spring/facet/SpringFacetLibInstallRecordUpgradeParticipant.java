/*
 * Points the inherited library-install-record upgrade at the "workshop.spring" facet and the
 * Spring downloadable-libraries provider id, so the superclass's upgrade logic applies to Spring
 * projects.
 */
package com.bea.wstudio.spring.facet;

import com.m7.wide.eclipse.project.facet.SingularLibraryProviderLibInstallRecordUpgradeParticipant;

import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public final class SpringFacetLibInstallRecordUpgradeParticipant
    extends SingularLibraryProviderLibInstallRecordUpgradeParticipant
{
    private static final String SPRING_LIB_PROVIDER = "spring-downloadable-libraries-provider";
           
    public SpringFacetLibInstallRecordUpgradeParticipant()
    {
        super();
        
        IProjectFacet facet
            = ProjectFacetsManager.getProjectFacet("workshop.spring");
        
        setProjectFacet(facet);
        setLibraryProviderId(SPRING_LIB_PROVIDER);
    }
}
