// Stand-in for the IDE: the project facets by id.
package org.eclipse.wst.common.project.facet.core;

import java.util.HashMap;
import java.util.Map;

public class ProjectFacetsManager {
    private static final Map<String, IProjectFacet> FACETS = new HashMap<>();

    public static synchronized IProjectFacet getProjectFacet(String id) {
        return FACETS.computeIfAbsent(id, IProjectFacet::new);
    }
}
