// Stand-in for the IDE: a mapped entity class found in a mapping file of the project.
package com.m7.wide.orm.artifacts;

import com.m7.wide.orm.mapping.EntityElem;

public class EntityArtifact {
    final EntityElem mEntity;

    EntityArtifact(EntityElem entity) {
        mEntity = entity;
    }

    public String getClassName() {
        return mEntity.getBeanClassName();
    }
}
