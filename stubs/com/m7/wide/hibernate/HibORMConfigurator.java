// Stand-in for the IDE: the host's Hibernate configurator over a plain hibernate.cfg.xml named by
// the project property hibernate.configFile (project-relative).
package com.m7.wide.hibernate;

import com.m7.util.UrlUtil;
import com.m7.wide.LogMgr;
import com.m7.wide.doceditor.DocRetriever;
import com.m7.wide.hibernate.config.HibConfigDoc;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.DocumentException;
import com.m7.wide.mldoc.DocumentFactory;
import com.m7.wide.orm.config.ORMConfigDoc;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;
import java.util.function.Consumer;

public class HibORMConfigurator {
    public static final String CONFIG_FILE_PROPERTY = "hibernate.configFile";

    private final WebApp mWebApp;

    public HibORMConfigurator(WebApp webApp) {
        mWebApp = webApp;
    }

    public WebApp getWebApp() {
        return mWebApp;
    }

    public URL getConfigFileUrl() {
        String uri = mWebApp.getProject().getProperty(CONFIG_FILE_PROPERTY);
        return uri == null ? null : UrlUtil.resolveUri(mWebApp.getProject().getProjectFolderUrl(), uri);
    }

    /** The config file's document, or null when it is unset, unreadable or no ORM config. */
    public ORMConfigDoc getConfigDoc() {
        URL url = getConfigFileUrl();
        if (url == null)
            return null;
        try {
            Document doc = DocumentFactory.createDocument(url, mWebApp);
            return doc instanceof ORMConfigDoc ? (ORMConfigDoc) doc : null;
        } catch (DocumentException e) {
            return null;
        }
    }

    /** Whether the config file is a plain Hibernate configuration. */
    public boolean isHibernateConfigFile() {
        return true;
    }

    /** The config file's URL, created from the host's template when it is missing. */
    public URL ensureHibernateConfigFile() {
        URL url = getConfigFileUrl();
        if (url != null && !UrlUtil.getUrlFile(url).exists()) {
            HibernatePlugin plugin = (HibernatePlugin) mWebApp.getPlugin(HibernatePlugin.TYPE);
            File file = UrlUtil.getUrlFile(url);
            try (InputStream in = plugin.getConfigDocTemplateUrl().openStream()) {
                file.getParentFile().mkdirs();
                Files.copy(in, file.toPath());
            } catch (Exception e) {
                LogMgr.getUnhandledExceptionLogger().error("HibORMConfigurator.ensureHibernateConfigFile", e);
            }
        }
        return url;
    }

    /** Null when url holds a Hibernate configuration, else the reason it can't be the config file. */
    public String couldBeConfigFile(URL url) {
        try {
            if (DocumentFactory.createDocument(url, mWebApp) instanceof HibConfigDoc)
                return null;
        } catch (DocumentException e) {
        }
        return UrlUtil.getUrlFileName(url) + " is not a Hibernate configuration file.";
    }

    protected Set getMappingResources() {
        ORMConfigDoc doc = getConfigDoc();
        return doc instanceof HibConfigDoc ? ((HibConfigDoc) doc).getMappingResources() : Collections.EMPTY_SET;
    }

    protected void addMappingResources(Set resources) {
        editConfigDoc(doc -> doc.addMappingResources(resources));
    }

    protected void deleteMappingResource(String resource) {
        editConfigDoc(doc -> doc.removeMappingResource(resource));
    }

    private void editConfigDoc(Consumer<HibConfigDoc> edit) {
        URL url = ensureHibernateConfigFile();
        if (url == null)
            return;
        try {
            DocRetriever retriever = new DocRetriever(url, mWebApp);
            edit.accept((HibConfigDoc) retriever.getDocument());
            retriever.save();
        } catch (Exception e) {
            LogMgr.getUnhandledExceptionLogger().error("HibORMConfigurator", e);
        }
    }
}
