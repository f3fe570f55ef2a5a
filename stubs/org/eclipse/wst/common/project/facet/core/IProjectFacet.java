// Stand-in for the IDE: a project facet.
package org.eclipse.wst.common.project.facet.core;

public class IProjectFacet {
    private final String mId;

    IProjectFacet(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    /**
     * Unlike Eclipse, which throws for an unknown version string, this accepts any string.
     */
    public IProjectFacetVersion getVersion(String version) {
        return new IProjectFacetVersion(this, version);
    }
}
