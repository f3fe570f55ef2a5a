// Stand-in for the IDE: the Eclipse project of a web project; its description is the .project
// file in the project folder.
package org.eclipse.core.resources;

import com.m7.util.XmlUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class IProject {
    private final File mFolder;

    public IProject(File folder) {
        mFolder = folder;
    }

    public File getLocation() {
        return mFolder;
    }

    public boolean hasNature(String natureId) throws CoreException {
        return Arrays.asList(getDescription().getNatureIds()).contains(natureId);
    }

    /**
     * Reads .project anew on each call and keeps only the nature ids, while Eclipse's description
     * also carries the name, builders and more, and Eclipse throws a CoreException for a project
     * that does not exist or is closed.
     */
    public IProjectDescription getDescription() throws CoreException {
        List<String> natures = new ArrayList<>();
        NodeList list = readProjectFile().getElementsByTagName("nature");
        for (int i = 0; i < list.getLength(); i++)
            natures.add(XmlUtil.getTagText((Element) list.item(i)));
        return new IProjectDescription(natures.toArray(new String[0]));
    }

    /** Writes the description's natures into .project. */
    public void setDescription(IProjectDescription description, IProgressMonitor monitor) throws CoreException {
        // The monitor is ignored and only the natures are rewritten, while Eclipse sets the whole
        // description and reports progress to the monitor.
        Document doc = readProjectFile();
        Element root = doc.getDocumentElement();
        Element natures = (Element) root.getElementsByTagName("natures").item(0);
        if (natures == null)
            natures = (Element) root.appendChild(doc.createElement("natures"));
        while (natures.getFirstChild() != null)
            natures.removeChild(natures.getFirstChild());
        for (String id : description.getNatureIds())
            natures.appendChild(doc.createElement("nature")).setTextContent(id);
        try {
            XmlUtil.write(doc, new File(mFolder, ".project"));
        } catch (IOException e) {
            throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.core.resources", e.getMessage(), e));
        }
    }

    /** The .project document, or a new one naming the folder when there is none. */
    private Document readProjectFile() throws CoreException {
        try {
            File file = new File(mFolder, ".project");
            if (file.exists())
                return XmlUtil.newBuilder().parse(file);
            Document doc = XmlUtil.newBuilder().newDocument();
            Element root = (Element) doc.appendChild(doc.createElement("projectDescription"));
            root.appendChild(doc.createElement("name")).setTextContent(mFolder.getName());
            return doc;
        } catch (Exception e) {
            throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.core.resources", e.getMessage(), e));
        }
    }
}
