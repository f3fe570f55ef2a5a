// Stand-in for the IDE: the host's Hibernate plug-in (configurator, Hibernate version from the
// class path, config template, the type of its config file); the host's Hibernate side reaches the
// configurator's mapping resources through it.
package com.m7.wide.hibernate;

import com.m7.wide.jwebapp.JavaWebApp;
import com.m7.wide.webapp.DefaultWebAppPlugin;
import com.m7.wide.webapp.WebApp;
import com.m7.wide.webapp.WebAppPluginMetaData;

import java.net.URL;
import java.util.Collections;
import java.util.Set;

public class HibernatePlugin extends DefaultWebAppPlugin {
    public static final String TYPE = "com.m7.webapp.plugin.hibernate";

    private HibORMConfigurator mConfigurator;

    public HibernatePlugin(WebAppPluginMetaData metaData, WebApp webApp) {
        super(metaData, webApp);
        mConfigurator = new HibORMConfigurator(webApp);
    }

    public HibORMConfigurator getConfigurator() {
        return mConfigurator;
    }

    public void setConfigurator(HibORMConfigurator configurator) {
        mConfigurator = configurator;
    }

    /** 2 for Hibernate 3 (org.hibernate), 1 for Hibernate 2 (net.sf.hibernate), else 0. */
    public int getHibernateVersion() {
        JavaWebApp webApp = (JavaWebApp) getWebApp();
        if (webApp.hasClass("org.hibernate.Session"))
            return 2;
        return webApp.hasClass("net.sf.hibernate.Session") ? 1 : 0;
    }

    public URL getConfigDocTemplateUrl() {
        return HibernatePlugin.class.getResource("hibernate.cfg.xml");
    }

    public String mapUrlToDocType(URL url) {
        boolean configFile = url.equals(mConfigurator.getConfigFileUrl()) && mConfigurator.isHibernateConfigFile();
        return configFile || url.getPath().endsWith(".cfg.xml") ? "text/xml/hibernate-configuration" : null;
    }

    /** Sets the project's Hibernate config file; returns the configurator's refusal, or null. */
    public String setConfigFile(URL url, String uri) {
        String error = mConfigurator.couldBeConfigFile(url);
        if (error == null)
            getWebApp().getProject().setProperty(HibORMConfigurator.CONFIG_FILE_PROPERTY, uri);
        return error;
    }

    public Set getMappingResources() {
        return mConfigurator.getMappingResources();
    }

    public void addMappingResource(String resource) {
        mConfigurator.addMappingResources(Collections.singleton(resource));
    }

    public void deleteMappingResource(String resource) {
        mConfigurator.deleteMappingResource(resource);
    }
}
