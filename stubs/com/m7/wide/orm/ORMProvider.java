// Stand-in for the IDE: an ORM provider a web project can be configured with.
package com.m7.wide.orm;

import com.m7.wide.ejb3p.EJB3ORMProvider;
import com.m7.wide.webapp.WebApp;

public class ORMProvider {
    public static final ORMProvider HIBERNATE = new ORMProvider("Hibernate");
    public static final ORMProvider JPA = new EJB3ORMProvider();

    private final String mDisplayName;

    protected ORMProvider(String displayName) {
        mDisplayName = displayName;
    }

    public static ORMProvider[] getORMProviders(WebApp webApp) {
        return new ORMProvider[] {HIBERNATE, JPA};
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
