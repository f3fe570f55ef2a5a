// Stand-in for the IDE: a version of a project facet.
package org.eclipse.wst.common.project.facet.core;

public class IProjectFacetVersion {
    private final IProjectFacet mFacet;
    private final String mVersion;

    IProjectFacetVersion(IProjectFacet facet, String version) {
        mFacet = facet;
        mVersion = version;
    }

    public IProjectFacet getProjectFacet() {
        return mFacet;
    }

    public String getVersionString() {
        return mVersion;
    }
}
