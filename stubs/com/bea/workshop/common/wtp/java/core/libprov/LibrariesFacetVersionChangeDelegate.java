// Stand-in for the IDE: changes a facet's library version; here it records the new version.
package com.bea.workshop.common.wtp.java.core.libprov;

public class LibrariesFacetVersionChangeDelegate extends LibrariesFacetInstallDelegate {
}
