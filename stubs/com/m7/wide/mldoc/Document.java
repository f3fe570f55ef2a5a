// Stand-in for the IDE: an XML document as an element tree, parsed from its URL and written back
// as indented XML (declaration, DOCTYPE and comments kept, whitespace-only text dropped).
package com.m7.wide.mldoc;

import com.m7.wide.webapp.WebApp;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;

public class Document {
    private final DocumentMetaData mMetaData;
    private final WebApp mWebApp;
    private URL mUrl;
    private boolean mReadOnly;
    private String mDocType;
    private final List<DocumentElement> mProlog = new ArrayList<>();
    private TagElem mRoot;

    public Document(DocumentMetaData metaData, WebApp webApp) {
        mMetaData = metaData;
        mWebApp = webApp;
    }

    void load(URL url) throws DocumentException {
        mUrl = url;
        try (InputStream in = url.openStream()) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Handler handler = new Handler();
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
            reader.setContentHandler(handler);
            reader.setEntityResolver(handler);
            reader.setErrorHandler(handler);
            reader.parse(new InputSource(in));
        } catch (Exception e) {
            throw new DocumentException("Cannot read " + url + ": " + e.getMessage(), e);
        }
        if (mRoot == null)
            throw new DocumentException("No root element in " + url, null);
    }

    public DocumentMetaData getMetaData() {
        return mMetaData;
    }

    public WebApp getWebApp() {
        return mWebApp;
    }

    public URL getDocumentUrl() {
        return mUrl;
    }

    public void setReadOnly(boolean readOnly) {
        mReadOnly = readOnly;
    }

    public boolean isReadOnly() {
        return mReadOnly;
    }

    /** A new tag of the registered element class for its name. */
    public TagElem createTagElement(String namespace, String tag) {
        try {
            TagElem elem = (TagElem) mMetaData.getTagClass(tag).getConstructor(Document.class).newInstance(this);
            elem.mName = tag;
            return elem;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create tag " + tag, e);
        }
    }

    public TagElem getContentRootTag() {
        return mRoot;
    }

    public String getText() {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        if (mDocType != null)
            out.append(mDocType).append('\n');
        for (DocumentElement elem : mProlog)
            elem.write(out, "");
        if (mRoot != null)
            mRoot.write(out, "");
        return out.toString();
    }

    protected List doValidate() {
        return Collections.EMPTY_LIST;
    }

    private class Handler extends DefaultHandler2 {
        private final Deque<TagElem> mOpen = new ArrayDeque<>();
        private final StringBuilder mText = new StringBuilder();

        private void flushText() {
            if (!mText.toString().trim().isEmpty() && !mOpen.isEmpty())
                mOpen.peek().appendChild(new DocumentElement.TextElem(Document.this, mText.toString()));
            mText.setLength(0);
        }

        private boolean mInDtd;

        public void startDTD(String name, String publicId, String systemId) {
            mInDtd = true;
            mDocType = "<!DOCTYPE " + name + (publicId != null ? " PUBLIC \"" + publicId + "\" \"" + systemId + '"'
                : systemId != null ? " SYSTEM \"" + systemId + '"' : "") + '>';
        }

        public InputSource resolveEntity(String name, String publicId, String baseURI, String systemId) {
            return new InputSource(new StringReader(""));
        }

        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            flushText();
            TagElem tag = createTagElement(null, qName);
            for (int i = 0; i < attributes.getLength(); i++)
                tag.setAttributeValue(attributes.getQName(i), new AttributeValue(attributes.getValue(i)));
            if (mOpen.isEmpty())
                mRoot = tag;
            else
                mOpen.peek().appendChild(tag);
            mOpen.push(tag);
        }

        public void endElement(String uri, String localName, String qName) {
            flushText();
            mOpen.pop();
        }

        public void characters(char[] ch, int start, int length) {
            mText.append(ch, start, length);
        }

        public void comment(char[] ch, int start, int length) {
            if (mInDtd)
                return;
            flushText();
            DocumentElement comment = new DocumentElement.CommentElem(Document.this, new String(ch, start, length));
            if (mOpen.isEmpty()) {
                if (mRoot == null)
                    mProlog.add(comment);
            } else {
                mOpen.peek().appendChild(comment);
            }
        }

        public void endDTD() {
            mInDtd = false;
        }
    }
}
