// Stand-in for the IDE: a web application of a web project, with one instance of every
// registered plug-in type.
package com.m7.wide.webapp;

import com.m7.util.FileUtil;
import com.m7.wide.FileChangeNotifier;
import com.m7.wide.project.WebProject;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class WebApp {
    private static final RunManager RUN_MANAGER = new RunManager();

    private final WebProject mProject;
    private final Map<String, WebAppPlugin> mPlugins = new LinkedHashMap<>();

    protected WebApp(WebProject project) {
        mProject = project;
    }

    /** Creates every registered plug-in type for this web app, then initialises each. */
    public void loadPlugins() {
        for (WebAppPluginMetaData metaData : new ArrayList<>(WebAppPluginMetaData.getAll())) {
            try {
                Class<?> cls = Class.forName(metaData.getClassName());
                mPlugins.put(metaData.getType(), (WebAppPlugin) cls
                    .getConstructor(WebAppPluginMetaData.class, WebApp.class).newInstance(metaData, this));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + metaData.getType(), e);
            }
        }
        for (WebAppPlugin plugin : mPlugins.values())
            plugin.initPlugin();
        // A change of the project's natures reconfigures the plug-ins, as the IDE does.
        FileChangeNotifier.track(FileUtil.getFileUrl(new File(mProject.getProjectFolder(), ".project")),
            (url, kind) -> getPlugins().forEach(WebAppPlugin::configurationChanged));
    }

    public WebProject getProject() {
        return mProject;
    }

    /** The WebContent/ folder's URL, ending in '/' whether or not the folder exists yet. */
    public URL getRootUrl() {
        try {
            return new URL(mProject.getProjectFolderUrl(), "WebContent/");
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    public WebAppPlugin getPlugin(String type) {
        return mPlugins.get(type);
    }

    public Collection<WebAppPlugin> getPlugins() {
        return mPlugins.values();
    }

    public static RunManager getRunManager() {
        return RUN_MANAGER;
    }

    public static class RunManager {
        private final Map<WebApp, List<URL>> mHotDeploy = new HashMap<>();

        public synchronized void addToHotDeployList(WebApp webApp, URL url) {
            List<URL> list = mHotDeploy.computeIfAbsent(webApp, k -> new ArrayList<>());
            if (!list.contains(url))
                list.add(url);
        }

        public synchronized List<URL> getHotDeployList(WebApp webApp) {
            return mHotDeploy.getOrDefault(webApp, List.of());
        }
    }
}
