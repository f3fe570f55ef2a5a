// Stand-in for the IDE: web project facet installation helpers (web.xml, reports, telling the
// plug-ins).
package com.m7.wide.jsp.facet;

import com.m7.util.FileUtil;
import com.m7.util.UrlUtil;
import com.m7.util.XmlUtil;
import com.m7.wide.WideEnv;
import com.m7.wide.jwebapp.JavaWebApp;
import com.m7.wide.project.WebProject;
import com.m7.wide.webapp.WebAppPlugin;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class FacetInstallUtil {
    /** Creates WebContent/WEB-INF/web.xml with an empty web-app when it is missing. */
    public static void ensureValidWebProject(IProject project) {
        File webXml = new File(project.getLocation(), "WebContent/WEB-INF/web.xml");
        if (webXml.exists())
            return;
        try {
            FileUtil.writeTextFile(webXml, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<web-app>\n</web-app>\n");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static WebProject getValidWebProject(IProject project) {
        return WebProject.forEclipseProject(project);
    }

    /** The order of web-app's elements in the web-app DTD. */
    private static final List<String> WEB_APP_ORDER = List.of("icon", "display-name", "description",
        "distributable", "context-param", "filter", "filter-mapping", "listener", "servlet", "servlet-mapping",
        "session-config", "mime-mapping", "welcome-file-list", "error-page", "taglib", "resource-env-ref",
        "resource-ref", "security-constraint", "login-config", "security-role", "env-entry", "ejb-ref", "ejb-local-ref");

    /**
     * Adds to web.xml each top-level element of the fragment that it lacks (same tag and same
     * first child text), where the web-app DTD's order puts it.
     */
    public static void updateWebXml(URL fragmentUrl, JavaWebApp webApp) throws IOException {
        URL webXmlUrl = webApp.getAppConfig().getDocumentUrl();
        File webXml = UrlUtil.getUrlFile(webXmlUrl);
        try {
            Document doc = XmlUtil.newBuilder().parse(webXml);
            Element root = doc.getDocumentElement();
            for (Node n = XmlUtil.parse(fragmentUrl).getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && !hasElement(root, (Element) n)) {
                    Node copy = doc.importNode(n, true);
                    root.insertBefore(copy, firstAfter(root, n.getNodeName()));
                }
            }
            XmlUtil.write(doc, webXml);
        } catch (SAXException e) {
            throw new IOException(e);
        }
        WideEnv.getEnv().refreshPath(webXml);
    }

    private static boolean hasElement(Element root, Element elem) {
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeName().equals(elem.getNodeName()) && key(n).equals(key(elem)))
                return true;
        }
        return false;
    }

    private static String key(Node elem) {
        for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element)
                return n.getTextContent().trim();
        }
        return elem.getTextContent().trim();
    }

    /** The first element of root that the DTD puts after an element of that name; null: none. */
    private static Node firstAfter(Element root, String name) {
        int rank = WEB_APP_ORDER.indexOf(name);
        for (Node n = root.getFirstChild(); n != null && rank >= 0; n = n.getNextSibling()) {
            if (n instanceof Element && WEB_APP_ORDER.indexOf(n.getNodeName()) > rank)
                return n;
        }
        return null;
    }

    /** Tells which existing files were kept. */
    public static void showOverwriteFiles(Map files, WebProject project) {
        System.out.println("These files exist already and were kept:");
        for (Iterator iter = files.keySet().iterator(); iter.hasNext();)
            System.out.println("  " + FileUtil.getRelative(project.getProjectFolder(), (File) iter.next()));
    }

    public static void facetInstalled(IProject project, WebAppPlugin[] plugins, IProgressMonitor monitor,
        boolean newProject) {
        for (WebAppPlugin plugin : plugins)
            plugin.configurationChanged();
    }

    public static void facetVersionChanged(IProject project) {
        for (WebAppPlugin plugin : getValidWebProject(project).getWebApp(0).getPlugins())
            plugin.configurationChanged();
    }
}
