// Stand-in for the IDE: an editable document of a file, saved back to it.
package com.m7.wide.doceditor;

import com.m7.util.FileUtil;
import com.m7.util.UrlUtil;
import com.m7.wide.WideEnv;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.DocumentException;
import com.m7.wide.mldoc.DocumentFactory;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class DocRetriever {
    private final URL mUrl;
    private final WebApp mWebApp;
    private Document mDocument;

    public DocRetriever(URL url, WebApp webApp) {
        mUrl = url;
        mWebApp = webApp;
    }

    public Document getDocument() throws DocumentException {
        if (mDocument == null)
            mDocument = DocumentFactory.createDocument(mUrl, mWebApp);
        return mDocument;
    }

    public void save() throws IOException {
        File file = UrlUtil.getUrlFile(mUrl);
        FileUtil.writeTextFile(file, mDocument.getText());
        WideEnv.getEnv().refreshPath(file);
    }
}
