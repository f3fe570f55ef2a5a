/*
 * Reads the project's .springBeans file and turns each <config> entry into a URL resolved against
 * the project folder, but only while the Eclipse project has the Spring IDE nature. The
 * constructor registers this object with FileChangeNotifier for that file. When the file changes,
 * fileChanged drops the cached list and calls the owning SpringPlugin's configurationChanged so
 * that plugin's caches are reset too. The next getBeansFilesUrls call then re-reads the file.
 * addNature adds the nature to the project when it is missing.
 */
package com.bea.wstudio.spring;

import com.m7.util.UrlUtil;
import com.m7.util.XmlUtil;
import com.m7.wide.FileChangeNotifier;
import com.m7.wide.LogMgr;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SpringIDESupport implements FileChangeNotifier.ChangeListener {
	public static final String CONFIG_FILE_NAME = ".springBeans";

	private static final String SPRING_IDE_NATURE = "org.springframework.ide.eclipse.core.springnature";

	private SpringPlugin mPlugin;

	private List mBeansFilesUrls;

	public SpringIDESupport(SpringPlugin plugin) {
		mPlugin = plugin;
		// Tracking starts at construction, so edits to .springBeans are noticed even before the
		// list is first read.
		FileChangeNotifier.track(getSpringIDEFileUrl(), this);
	}

	public boolean isEnabled() {
		IProject project = mPlugin.getWebApp().getProject().getEclipseProject();

		try {
			return project.hasNature(SPRING_IDE_NATURE);
		} catch (CoreException e) {
			LogMgr.getUnhandledExceptionLogger().error(
					"SpringIDESupport.isEnabled", e);
		}

		// A CoreException is logged and the project is treated as not having the nature.
		return false;
	}

	public void addNature() {
		IProject project = mPlugin.getWebApp().getProject().getEclipseProject();
		try {
			if (!project.hasNature(SPRING_IDE_NATURE)) {
				IProjectDescription description = project.getDescription();

				List natures = new ArrayList(Arrays.asList(description.getNatureIds()));
				natures.add(SPRING_IDE_NATURE);

				// The edited description only takes effect once it is written back with
				// setDescription; the null argument is the progress monitor.
				description.setNatureIds((String[]) natures.toArray(new String[0]));
				project.setDescription(description, null);
			}
		} catch (CoreException e) {
			LogMgr.getUnhandledExceptionLogger().error("SpringIDESupport.addNature", e);
		}
	}

	public List getBeansFilesUrls() {
		// This check runs on every call, cached or not, so removing the nature yields an empty
		// list without touching the cache.
		if (!isEnabled()) {
			return Collections.EMPTY_LIST;
		}

		if (mBeansFilesUrls == null) {
			// The cache is set to empty before reading, so a missing or unparsable file is
			// remembered as empty until fileChanged clears it.
			mBeansFilesUrls = Collections.EMPTY_LIST;
			
			URL propFileUrl = getSpringIDEFileUrl();
			if (!UrlUtil.getUrlFile(propFileUrl).exists()) {
				return mBeansFilesUrls;
			}
			
			Element rootNode;
			try {
				rootNode = XmlUtil.parse(propFileUrl);
			} catch (IOException ex) {
				LogMgr.getUnhandledExceptionLogger().error("SpringIDESupport.getBeansFilesUrls:", ex);
				return mBeansFilesUrls;
			}
			
			Element configsElem = XmlUtil.getFirstNamedElement(rootNode, "configs");
			if (configsElem != null) {
				URL projectUrl = mPlugin.getWebApp().getProject().getProjectFolderUrl();
				
				// <configs> only gates the read; <config> tags are gathered from anywhere under
				// the root element.
				NodeList configList = rootNode.getElementsByTagName("config");
				int count = configList.getLength();
				mBeansFilesUrls = new ArrayList(count);
				for (int i = 0; i < count; i++) {
					Element configElem = (Element)configList.item(i);
					String uri = XmlUtil.getTagText(configElem);
					// A <config> with no text is skipped, so the list can be shorter than count.
					if (uri != null) {
						mBeansFilesUrls.add(UrlUtil.resolveUri(projectUrl, uri));
					}
				}
			}
		}
		
		return mBeansFilesUrls;
	}

	private URL getSpringIDEFileUrl() {
		URL projectUrl = mPlugin.getWebApp().getProject().getProjectFolderUrl();
		return UrlUtil.resolveUri(projectUrl, CONFIG_FILE_NAME);
	}

	public void fileChanged(URL url, int changeKind) {
		mBeansFilesUrls = null;
		mPlugin.configurationChanged();
	}
}
