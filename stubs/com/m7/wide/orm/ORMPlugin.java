// Stand-in for the IDE: the host's ORM plug-in; the provider is the project property orm.provider
// (Hibernate or JPA; unset: no ORM configured), and it types *.hbm.xml mapping files.
package com.m7.wide.orm;

import com.m7.wide.webapp.DefaultWebAppPlugin;
import com.m7.wide.webapp.WebApp;
import com.m7.wide.webapp.WebAppPluginMetaData;

import java.net.URL;

public class ORMPlugin extends DefaultWebAppPlugin {
    public ORMPlugin(WebAppPluginMetaData metaData, WebApp webApp) {
        super(metaData, webApp);
    }

    public ORMProvider getORMProvider() {
        String name = getWebApp().getProject().getProperty("orm.provider");
        for (ORMProvider provider : ORMProvider.getORMProviders(getWebApp())) {
            if (provider.getDisplayName().equals(name))
                return provider;
        }
        return null;
    }

    public boolean isEnabled() {
        return getORMProvider() != null;
    }

    public String mapUrlToDocType(URL url) {
        return url.getPath().endsWith(".hbm.xml") ? "text/xml/hibernate-mapping" : null;
    }
}
