// Stand-in for the IDE: a document type (its id, document class and tag classes), registered
// from plugin.xml and by the host.
package com.m7.wide.mldoc;

import java.util.HashMap;
import java.util.Map;

public class DocumentMetaData {
    private static final Map<String, DocumentMetaData> REGISTRY = new HashMap<>();

    private final String mId;
    private final Class<?> mDocumentClass;
    private final Map<String, Class<?>> mTagClasses;

    public DocumentMetaData(String id, Class<?> documentClass, Map<String, Class<?>> tagClasses) {
        mId = id;
        mDocumentClass = documentClass;
        mTagClasses = tagClasses;
    }

    public static synchronized void register(DocumentMetaData metaData) {
        REGISTRY.put(metaData.mId, metaData);
    }

    public static synchronized DocumentMetaData get(String id) {
        return REGISTRY.get(id);
    }

    public String getId() {
        return mId;
    }

    Class<?> getDocumentClass() {
        return mDocumentClass;
    }

    /** The registered element class of the tag, else TagElem. */
    Class<?> getTagClass(String tag) {
        return mTagClasses.getOrDefault(tag, TagElem.class);
    }
}
