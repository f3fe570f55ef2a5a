// Stand-in for the IDE: the natures of an Eclipse project description.
package org.eclipse.core.resources;

public class IProjectDescription {
    private String[] mNatureIds;

    IProjectDescription(String[] natureIds) {
        mNatureIds = natureIds;
    }

    public String[] getNatureIds() {
        return mNatureIds.clone();
    }

    public void setNatureIds(String[] natureIds) {
        mNatureIds = natureIds.clone();
    }
}
