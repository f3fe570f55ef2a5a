package com.bea.wstudio.spring;

import com.bea.wstudio.spring.beans.CompoundSpringBeans;
import com.bea.wstudio.spring.beans.SpringBeansDoc;
import com.bea.wstudio.spring.orm.SpringHibernateORMConfigurator;
import com.m7.wide.FileChangeNotifier;
import com.m7.wide.LogMgr;
import com.m7.wide.hibernate.HibernatePlugin;
import com.m7.wide.jwebapp.JavaWebApp;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.DocumentException;
import com.m7.wide.mldoc.DocumentFactory;
import com.m7.wide.webapp.DefaultWebAppPlugin;
import com.m7.wide.webapp.WebApp;
import com.m7.wide.webapp.WebAppPluginMetaData;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Spring plugin for a webapp; caches its configuration, beans documents and detected version, and
 * drops them when tracked files change.
 */
public class SpringPlugin extends DefaultWebAppPlugin implements
		FileChangeNotifier.ChangeListener {
	public static final int UNDEFINED_VERSION = 0;

	public static final int SPRING_1_2 = 1;

	public static final int SPRING_2_0 = 2;

	public static final String PLUGIN_TYPE = "com.m7.webapp.plugin.spring";

	public static final String FACET_ID = "workshop.spring";

	private SpringConfig mSpringConfig;

	private CompoundSpringBeans mCompoundSpringBeans;

	/**
	 * Field initializers run after the superclass constructor, so the web app is passed in before
	 * SpringIDESupport starts tracking its file.
	 */
	private SpringIDESupport mSpringIDE = new SpringIDESupport(this);

	private Integer mSpringVersion;

	/**
	 * Constructor.
	 */
	public SpringPlugin(WebAppPluginMetaData metaData, WebApp webApp) {
		super(metaData, webApp);
	}

	/**
	 * Returns the corresponding SpringConfig object
	 */
	public synchronized SpringConfig getSpringConfig() {
		if (mSpringConfig == null) {
			mSpringConfig = new SpringConfig(this);
		}
		return mSpringConfig;
	}

	public SpringIDESupport getSpringIDESupport() {
		return mSpringIDE;
	}

	/**
	 * Built lazily from every beans file URL; each URL is tracked so an edit to any of them
	 * discards the compound beans.
	 */
	public synchronized CompoundSpringBeans getCompoundSpringBeans() {
		if (mCompoundSpringBeans == null) {
			List docList = new ArrayList();
			Collection beansUrls = getSpringConfig().getBeansFilesUrls();
			for (Iterator iter = beansUrls.iterator(); iter.hasNext();) {
				URL url = (URL) iter.next();
				FileChangeNotifier.track(url, this);

				Document doc = null;
				try {
					doc = DocumentFactory.createDocument(url, getWebApp());
					doc.setReadOnly(true);
				} catch (DocumentException ex) {
					LogMgr.getUnhandledExceptionLogger().error("SpringPlugin.getCompoundSpringBeans", ex);
				}
				if (doc instanceof SpringBeansDoc) {
					docList.add(doc);
					// Add to the run manager's hot deploy list
					WebApp.getRunManager().addToHotDeployList(getWebApp(), url);
				}
			}
			mCompoundSpringBeans = new CompoundSpringBeans(docList);
		}
		return mCompoundSpringBeans;
	}

	/**
	 * Determines the Spring version used by the WebApp: SPRING_2_0 if
	 * JpaDaoSupport is available, SPRING_1_2 otherwise.
	 */
	public int getSpringVersion() {
		if (mSpringVersion == null) {
			JavaWebApp webApp = (JavaWebApp) this.getWebApp();

			int version;
			// The version is inferred from whether JpaDaoSupport is on the classpath and cached
			// until configurationChanged.
			if (webApp.hasClass("org.springframework.orm.jpa.support.JpaDaoSupport")) {
				version = SPRING_2_0;
			} else {
				version = SPRING_1_2;
			}
			mSpringVersion = new Integer(version);
		}
		return mSpringVersion;
	}

	public void initPlugin() {
		JavaWebApp webApp = (JavaWebApp) getWebApp();
		// Tracking the app config document lets a change to contextConfigLocation rebuild the
		// beans file list.
		FileChangeNotifier.track(webApp.getAppConfig().getDocumentUrl(), this);

		// Alert the hibernate plugin that we will manage the ORM of this webapp
		HibernatePlugin hibPlugin = (HibernatePlugin) webApp
				.getPlugin("com.m7.webapp.plugin.hibernate");
		if (hibPlugin != null) {
			// ...and inject a SpringHibernateORMConfigurator
			hibPlugin.setConfigurator(new SpringHibernateORMConfigurator(webApp));
		}
	}

	public boolean isEnabled() {
		return mSpringIDE.isEnabled();
	}

	@Override
	public void configurationChanged() {
		// All three caches are cleared before the superclass is notified, so listeners see fresh
		// values.
		mSpringConfig = null;
		mCompoundSpringBeans = null;
		mSpringVersion = null;
		super.configurationChanged();
	}

	/**
	 * Method Signature: <br>
	 * public String mapUrlToDocType(URL url);<br>
	 * 
	 * Request the plugin to assign a document type to a specific URL.
	 * 
	 * @param url
	 *            The url that was requested.
	 * 
	 * @return The doc type assigned to the URL; or null if no doc type assigned.
	 */
	public String mapUrlToDocType(URL url) {
		if (getSpringConfig().getBeansFilesUrls().contains(url))
			return "text/xml/spring-beans";
		return null;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// Implementation of FileChangeNotifier.ChangeListener

	public synchronized void fileChanged(URL url, int changeKind) {
		// A change to the app config document discards the URL set too; any other tracked file is
		// a beans file and only discards the compound beans. The version is kept in both cases.
		if (url.equals(((JavaWebApp) getWebApp()).getAppConfig().getDocumentUrl())) {
			mSpringConfig = null;
			mCompoundSpringBeans = null;
		} else {
			mCompoundSpringBeans = null;
		}
	}
}
