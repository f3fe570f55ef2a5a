// Stand-in for the IDE: a document holding an ORM configuration with named properties.
package com.m7.wide.orm.config;

import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.DocumentMetaData;
import com.m7.wide.webapp.WebApp;

public abstract class ORMConfigDoc extends Document {
    public ORMConfigDoc(DocumentMetaData metaData, WebApp webApp) {
        super(metaData, webApp);
    }

    public abstract String getORMPropertyValue(String name);

    /** A null value removes the property. */
    public abstract void setORMPropertyValue(String name, String value);
}
