// Stand-in for the IDE: its registry. It registers the host's own plug-ins and document types,
// reads a plug-in's plugin.xml and creates the classes registered there by name.
package com.m7.wide;

import com.m7.util.FileUtil;
import com.m7.util.XmlUtil;
import com.m7.wide.hibernate.HibernatePlugin;
import com.m7.wide.hibernate.config.HibConfigDoc;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.DocumentMetaData;
import com.m7.wide.orm.ORMPlugin;
import com.m7.wide.orm.mapping.EntityElem;
import com.m7.wide.orm.mapping.EntityPropertyElem;
import com.m7.wide.orm.mapping.QueryElem;
import com.m7.wide.tagedit.TagEditInfo;
import com.m7.wide.webapp.WebAppPluginMetaData;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Host {
    private static final List<Element> EXTENSIONS = new ArrayList<>();
    private static final Set<File> LOADED = new HashSet<>();

    static {
        WebAppPluginMetaData.register(new WebAppPluginMetaData("com.m7.webapp.plugin.orm", ORMPlugin.class.getName(), null));
        WebAppPluginMetaData.register(new WebAppPluginMetaData(HibernatePlugin.TYPE, HibernatePlugin.class.getName(), null));
        DocumentMetaData.register(new DocumentMetaData("text/xml/hibernate-configuration", HibConfigDoc.class, Map.of()));
        DocumentMetaData.register(new DocumentMetaData("text/xml/hibernate-mapping", Document.class,
            Map.of("class", EntityElem.class, "id", EntityPropertyElem.class, "query", QueryElem.class)));
    }

    /** Registers what the plugin.xml in pluginDir declares. */
    public static synchronized void loadPlugin(File pluginDir) throws IOException {
        if (!LOADED.add(pluginDir.getAbsoluteFile()))
            return;
        Element root = XmlUtil.parse(FileUtil.getFileUrl(new File(pluginDir, "plugin.xml")));
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element))
                continue;
            Element ext = (Element) n;
            if (ext.getTagName().equals("webAppPlugin")) {
                WebAppPluginMetaData.register(new WebAppPluginMetaData(ext.getAttribute("type"),
                    ext.getAttribute("class"), FileUtil.getFileUrl(pluginDir)));
            } else if (ext.getTagName().equals("documentType")) {
                Map<String, Class<?>> tags = new HashMap<>();
                NodeList tagList = ext.getElementsByTagName("tag");
                for (int i = 0; i < tagList.getLength(); i++) {
                    Element tag = (Element) tagList.item(i);
                    tags.put(tag.getAttribute("name"), loadClass(tag.getAttribute("class")));
                }
                DocumentMetaData.register(new DocumentMetaData(ext.getAttribute("id"),
                    loadClass(ext.getAttribute("class")), tags));
            } else {
                EXTENSIONS.add(ext);
            }
        }
    }

    /** The registered extensions of that kind (facet, newWizard, preferencePage, tagEditor, ...). */
    public static synchronized List<Element> getExtensions(String kind) {
        List<Element> result = new ArrayList<>();
        for (Element ext : EXTENSIONS) {
            if (ext.getTagName().equals(kind))
                result.add(ext);
        }
        return result;
    }

    /** An instance of the class named by the attribute of the first extension of that kind. */
    public static Object create(String kind, String attribute) {
        List<Element> extensions = getExtensions(kind);
        if (extensions.isEmpty())
            throw new IllegalStateException("No " + kind + " registered");
        return newInstance(extensions.get(0).getAttribute(attribute));
    }

    /** The tag editor registered for the element's document type and tag, or null. */
    public static Object createTagEditor(String docType, String tag, DocumentElement elem) {
        for (Element ext : getExtensions("tagEditor")) {
            if (ext.getAttribute("docType").equals(docType) && ext.getAttribute("tag").equals(tag))
                return newInstance(ext.getAttribute("class"), elem, new TagEditInfo());
        }
        return null;
    }

    public static Object newInstance(String className, Object... args) {
        try {
            for (Constructor<?> c : loadClass(className).getConstructors()) {
                if (c.getParameterCount() == args.length && accepts(c.getParameterTypes(), args))
                    return c.newInstance(args);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + className, e);
        }
        throw new IllegalStateException("No suitable constructor in " + className);
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        for (int i = 0; i < types.length; i++) {
            if (args[i] != null && !types[i].isInstance(args[i]))
                return false;
        }
        return true;
    }

    private static Class<?> loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Class not found: " + name, e);
        }
    }
}
