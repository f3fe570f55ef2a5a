// Stand-in for the IDE: upgrades the library install record of one facet to one library provider.
package com.m7.wide.eclipse.project.facet;

import com.m7.wide.project.WebProject;

import org.eclipse.wst.common.project.facet.core.IProjectFacet;

public class SingularLibraryProviderLibInstallRecordUpgradeParticipant {
    private IProjectFacet mFacet;
    private String mProviderId;

    public void setProjectFacet(IProjectFacet facet) {
        mFacet = facet;
    }

    public void setLibraryProviderId(String providerId) {
        mProviderId = providerId;
    }

    /** Host side: a project with the facet installed and no provider recorded gets the provider. */
    public boolean upgrade(WebProject project) {
        String prefix = "facet." + mFacet.getId();
        if (project.getProperty(prefix + ".version") == null || project.getProperty(prefix + ".libraryProvider") != null)
            return false;
        project.setProperty(prefix + ".libraryProvider", mProviderId);
        return true;
    }
}
