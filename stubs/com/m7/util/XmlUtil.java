// Stand-in for the IDE: DOM helpers, written from the plug-in's calls.
package com.m7.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class XmlUtil {
    /** A builder that never fetches external DTDs. */
    public static DocumentBuilder newBuilder() throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            builder.setErrorHandler(new DefaultHandler());
            return builder;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Parses the document at url and returns its root element; IOException on bad XML. */
    public static Element parse(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return newBuilder().parse(in).getDocumentElement();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(url + ": " + e.getMessage(), e);
        }
    }

    /** The first element of that name at any depth below parent, or null. */
    public static Element getFirstNamedElement(Element parent, String name) {
        return (Element) parent.getElementsByTagName(name).item(0);
    }

    /** The element's trimmed text, null when empty. */
    public static String getTagText(Element element) {
        StringBuilder text = new StringBuilder();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
                text.append(n.getNodeValue());
        }
        return StringUtil.nullIfEmpty(text.toString().trim());
    }

    /** Host side: writes the document, indented, with its DOCTYPE and without whitespace-only text. */
    public static void write(org.w3c.dom.Document doc, File file) throws IOException {
        removeWhites(doc.getDocumentElement());
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            DocumentType type = doc.getDoctype();
            if (type != null && type.getSystemId() != null) {
                if (type.getPublicId() != null)
                    t.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, type.getPublicId());
                t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, type.getSystemId());
            }
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            t.transform(new DOMSource(doc), new StreamResult(file));
        } catch (TransformerException e) {
            throw new IOException(e);
        }
    }

    private static void removeWhites(Node node) {
        for (Node n = node.getFirstChild(); n != null;) {
            Node next = n.getNextSibling();
            if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().isEmpty())
                node.removeChild(n);
            else
                removeWhites(n);
            n = next;
        }
    }
}
