// Stand-in for the IDE: creates documents; the type comes from the first plug-in of the web app
// that maps the URL to one.
package com.m7.wide.mldoc;

import com.m7.wide.webapp.WebApp;
import com.m7.wide.webapp.WebAppPlugin;

import java.net.URL;

public class DocumentFactory {
    public static Document createDocument(URL url, WebApp webApp) throws DocumentException {
        for (WebAppPlugin plugin : webApp.getPlugins()) {
            String docType = plugin.mapUrlToDocType(url);
            if (docType != null)
                return createDocument(url, docType, webApp);
        }
        throw new DocumentException("No document type for " + url, null);
    }

    public static Document createDocument(URL url, String docType, WebApp webApp) throws DocumentException {
        DocumentMetaData metaData = DocumentMetaData.get(docType);
        if (metaData == null)
            throw new DocumentException("Unknown document type " + docType, null);
        Document doc;
        try {
            doc = (Document) metaData.getDocumentClass()
                .getConstructor(DocumentMetaData.class, WebApp.class).newInstance(metaData, webApp);
        } catch (ReflectiveOperationException e) {
            throw new DocumentException("Cannot create a " + docType + " document", e);
        }
        doc.load(url);
        return doc;
    }
}
