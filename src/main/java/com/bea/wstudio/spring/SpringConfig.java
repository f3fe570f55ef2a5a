package com.bea.wstudio.spring;

import com.m7.util.StringUtil;
import com.m7.wide.hibernate.HibernatePlugin;
import com.m7.wide.jwebapp.JavaWebApp;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This class holds all spring configuration details for a webapp.
 *  
 */
public class SpringConfig
{
  private SpringPlugin mPlugin;
  private Set mBeansFilesUrls;

  public final static String CONTEXT_PARAM = "contextConfigLocation";

  /**
   * Constructs SpringConfig object
   * 
   * @param plugin
   *          the owning SpringPlugin
   */
  public SpringConfig(SpringPlugin plugin)
  {
    mPlugin = plugin;
  }

  /**
   * Builds and returns set of URLs that represent spring beans configuration
   * files specified in web.xml and .springBeans.
   */
  public Collection getBeansFilesUrls()
  {
    // When the plugin is disabled an empty set is returned and nothing is cached, so the set is
    // still built on the first call after it becomes enabled.
    if(!mPlugin.isEnabled())
      return Collections.EMPTY_SET;
    // Built once and kept until SpringPlugin.configurationChanged or a change to the app config
    // document discards this SpringConfig.
    if(mBeansFilesUrls == null)
    {
      JavaWebApp webApp = (JavaWebApp)mPlugin.getWebApp();
      mBeansFilesUrls = new HashSet();
      mBeansFilesUrls.addAll(mPlugin.getSpringIDESupport().getBeansFilesUrls());
      String configUris = (String)webApp.getAppConfig().getContextParamsMap().get(CONTEXT_PARAM);
	  if(configUris != null)
	  {	
		// The context parameter holds a comma separated list, so "a.xml,b.xml" gives two URIs,
		// resolved by the webapp.
		Collection urls = webApp.resolveMultipleUri(StringUtil.strToList(configUris, ',', true));
		mBeansFilesUrls.addAll(urls);
	  }
	}  
    return mBeansFilesUrls;
  }

  public boolean managesHibernate()
  {
    HibernatePlugin hibPlugin = (HibernatePlugin)mPlugin.getWebApp().getPlugin(
      "com.m7.webapp.plugin.hibernate");
    if(hibPlugin == null)
      return false;
    URL url = hibPlugin.getConfigurator().getConfigFileUrl();
    if(url != null)
    {
      // Hibernate counts as managed by Spring only when its config file is itself one of the beans
      // files.
      return getBeansFilesUrls().contains(url);
    }
    return false;
  }
}
