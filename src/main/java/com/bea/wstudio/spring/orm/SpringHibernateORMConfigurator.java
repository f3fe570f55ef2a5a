/*
 * Routes Hibernate mapping-resource reads and edits to one of two places, chosen each time by
 * isHibernateConfigFile. Either they go to the inherited Hibernate config file handling, or, when
 * the Spring config manages Hibernate, to the mappingResources list property of the session
 * factory bean in the Spring beans document. In the Spring case, ensureHibernateConfigFile writes
 * a Hibernate config file into the project's scratch folder. It builds that file from the beans
 * document's mapping resources and Hibernate properties, but only when the file is missing or
 * older than the beans file. couldBeConfigFile also accepts a URL the parent rejects when it is
 * one of the enabled Spring config's beans files.
 */
package com.bea.wstudio.spring.orm;

import com.bea.wstudio.spring.SpringPlugin;
import com.bea.wstudio.spring.SpringResourceUtil;
import com.bea.wstudio.spring.beans.SpringBeanElem;
import com.bea.wstudio.spring.beans.SpringBeanPropertyElem;
import com.bea.wstudio.spring.beans.SpringBeansDoc;
import com.bea.wstudio.spring.resources.ResourceKeys;
import com.m7.util.FileUtil;
import com.m7.util.UrlUtil;
import com.m7.wide.LogMgr;
import com.m7.wide.WideEnv;
import com.m7.wide.doceditor.DocRetriever;
import com.m7.wide.hibernate.HibORMConfigurator;
import com.m7.wide.hibernate.HibernatePlugin;
import com.m7.wide.hibernate.config.HibConfigDoc;
import com.m7.wide.mldoc.DocumentFactory;
import com.m7.wide.mldoc.xml.XmlDocumentUtil;
import com.m7.wide.orm.config.ORMConfigDoc;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
    Hibernate mapping records are managed in the Spring Beans XML Config
    file if Spring is enabled and the config is for Beans (not Hibernate.)
    If so, then if the hibernate config file doesn't exist, it is created
    from the hib orm properties in the beans config.
 */
public class SpringHibernateORMConfigurator extends HibORMConfigurator {

  public SpringHibernateORMConfigurator(WebApp webApp) {
    super(webApp);
  }

  /**
   * Replaces the whole mappingResources list with the given set and saves the beans document
   * through the retriever. The session factory bean is created if absent
   * (getSessionFactory(true)). Exceptions are logged, not thrown, and nothing happens when there
   * is no config file URL.
   */
  private void setMappingResources(Set resources) {
    URL configUrl = getConfigFileUrl();
    if (configUrl == null)
      return;
    // setListValue takes a list, so the set is copied; a TreeSet from getMappingResources yields
    // the entries in sorted order.
    List lresources = new ArrayList(resources);
    DocRetriever docRetriever = new DocRetriever(configUrl, getWebApp());
    try {
      SpringBeansDoc beansDoc = (SpringBeansDoc)docRetriever.getDocument();
      SpringBeanElem sfBean = beansDoc.getHibernateBeans().
          getSessionFactory(true);
      SpringBeanPropertyElem mappingPropTag =
          (SpringBeanPropertyElem)sfBean.
          getBeanProperty("mappingResources");
      if (mappingPropTag != null)
        mappingPropTag.setListValue(lresources);
      else {
        // A property tag is inserted into the bean only when none exists, so an existing
        // mappingResources list is rewritten in place rather than duplicated.
        mappingPropTag = (SpringBeanPropertyElem)beansDoc.createTagElement(null,
            "property");
        mappingPropTag.setBeanPropertyName("mappingResources");
        mappingPropTag.setListValue(lresources);
        XmlDocumentUtil.insertTag(mappingPropTag, sfBean, null);
      }
      docRetriever.save();
    }
    catch (Exception ex) {
      LogMgr.getUnhandledExceptionLogger().error(
          "SpringHibORMConfigurator.setMappingResouyrces", ex);
    }
  }

  /**
   * Builds Hibernate configuration text from the Hibernate plugin's template, adding the current
   * mapping resources and copying each Hibernate property from the beans document as an ORM
   * property. On any exception it logs and returns an empty string, which the caller then writes
   * as the file contents.
   */
  private String convertToHibConfig() {
    HibernatePlugin hibPlugin =
        (HibernatePlugin)getWebApp().
        getPlugin("com.m7.webapp.plugin.hibernate");
    try {
      HibConfigDoc hibDoc =
          (HibConfigDoc)DocumentFactory.createDocument(hibPlugin.
          getConfigDocTemplateUrl(),
          "text/xml/hibernate-configuration",
          hibPlugin.getWebApp());
      hibDoc.addMappingResources(getMappingResources());
      SpringBeansDoc beansDoc = (SpringBeansDoc)getConfigDoc();
      Map props = beansDoc.getHibernateBeans().getHibProperties();
      for (Iterator iter = props.entrySet().iterator(); iter.hasNext(); ) {
        Map.Entry entry = (Map.Entry)iter.next();
        hibDoc.setORMPropertyValue( (String)entry.getKey(),
                                   (String)entry.getValue());
      }
      return hibDoc.getText().toString();
    }
    catch (Exception e) {
      LogMgr.getUnhandledExceptionLogger().error(
          "SpringHibernateORMConfigurator.ensureHibernateConfigFile", e);
      return "";
    }
  }

  /**
   * True when the Spring config does not manage Hibernate, so mapping records belong in a separate
   * Hibernate config file and the parent's handling applies.
   */
  public boolean isHibernateConfigFile() {
    SpringPlugin plugin =
        (SpringPlugin)getWebApp().
        getPlugin("com.m7.webapp.plugin.spring");
    return !plugin.getSpringConfig().managesHibernate();
  }

  public URL ensureHibernateConfigFile() {
    SpringPlugin plugin =
        (SpringPlugin)getWebApp().
        getPlugin("com.m7.webapp.plugin.spring");
    ORMConfigDoc configDoc = getConfigDoc();
    // The generated-file path needs all three conditions: Spring does not defer to a Hibernate
    // file, the plugin is enabled, and the loaded config is a beans document.
    if (!isHibernateConfigFile() && plugin.isEnabled() &&
        (configDoc instanceof SpringBeansDoc)) {
	  WebApp webApp = plugin.getWebApp();
      File hibFile = new File(webApp.getProject().getScratchFolder(webApp),
	"hibernateFromSpring.cfg.xml");
      // Example: beans file modified at 200 and generated file at 100 triggers a rewrite; at equal
      // times the existing file is kept.
      if (!hibFile.exists() ||
          hibFile.lastModified() < UrlUtil.getUrlFile(
          configDoc.getDocumentUrl()).
          lastModified()) {
        WideEnv.getEnv().runBusy(new Runnable() {
          public void run() {
            try {
              FileUtil.writeTextFile(hibFile,
                                     convertToHibConfig());
            }
            catch (IOException e) {
              LogMgr.getUnhandledExceptionLogger().error(
                  "SpringHibernateORMConfigurator.ensureHibernateConfigFile",
                  e);
            }
          }
        });
      }
      // The file's URL is returned even when the write inside runBusy failed and was only logged.
      return FileUtil.getFileUrl(hibFile);
    }
    else
      return super.ensureHibernateConfigFile();
  }

  /**
   * Returns null for an acceptable URL, otherwise an error message. A parent rejection is
   * overridden to null only if Spring is enabled and the URL is one of its beans files. Otherwise
   * the error becomes a Spring message that depends on whether Spring is enabled.
   */
  public String couldBeConfigFile(URL configUrl) {
    String error = super.couldBeConfigFile(configUrl);
    if (error != null) {
      SpringPlugin plugin =
          (SpringPlugin)getWebApp().
          getPlugin("com.m7.webapp.plugin.spring");
      if (plugin.isEnabled()) {
        if (!plugin.getSpringConfig().getBeansFilesUrls().contains(configUrl))
          error = SpringResourceUtil.getInstance().getMessage(
              ResourceKeys.actionBaseName(),
              "invalidSpringConfig");
        else
          error = null;
      }
      else
        error = SpringResourceUtil.getInstance().getMessage(
            ResourceKeys.actionBaseName(),
            "invalidSpringConfig_notEnabled");
    }

    return error;
  }

  /**
   * In the Spring case the result is a TreeSet, so the property's entries come back sorted and
   * without duplicates. It is empty when the config is not a beans document, has no session
   * factory (none is created here), or has no mappingResources property.
   */
  protected Set getMappingResources() {
    if (isHibernateConfigFile())
      return super.getMappingResources();
    else {
      Set result = new TreeSet();
      ORMConfigDoc doc = getConfigDoc();
      if (doc instanceof SpringBeansDoc) {
        SpringBeansDoc beansDoc = (SpringBeansDoc)doc;
        SpringBeanElem sfBean = beansDoc.getHibernateBeans().getSessionFactory(
            false);
        if (sfBean != null) {
          SpringBeanPropertyElem mappingPropTag =
              (SpringBeanPropertyElem)sfBean.
              getBeanProperty("mappingResources");
          if (mappingPropTag != null)
            result.addAll(mappingPropTag.getListValue());
        }
      }
      return result;
    }
  }

  protected void addMappingResources(Set resources) {
    if (isHibernateConfigFile())
      super.addMappingResources(resources);
    else {
      // Adding a resource already present leaves the set unchanged, but the property is still
      // rewritten and saved.
      Set newResources = getMappingResources();
      newResources.addAll(resources);
      setMappingResources(newResources);
    }
  }

  protected void deleteMappingResource(String resource) {
    if (isHibernateConfigFile())
      super.deleteMappingResource(resource);
    else {
      Set resources = getMappingResources();
      // The beans document is rewritten only when the resource was actually present, so deleting
      // an absent name changes nothing.
      if (resources.remove(resource))
        setMappingResources(resources);
    }
  }

}
