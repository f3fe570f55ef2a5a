// Stand-in for the IDE: a node of a document's element tree (tag, text or comment).
package com.m7.wide.mldoc;

public abstract class DocumentElement implements Cloneable {
    private Document mDocument;
    TagElem mParent;

    protected DocumentElement(Document doc) {
        mDocument = doc;
    }

    public Document getDocument() {
        return mDocument;
    }

    public TagElem getParent() {
        return mParent;
    }

    public abstract TagDefinition getTagDefinition();

    /** A deep copy, with no parent. */
    public Object clone() {
        try {
            DocumentElement copy = (DocumentElement) super.clone();
            copy.mParent = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    abstract void write(StringBuilder out, String indent);

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static class TagDefinition {
        private final String mName;

        TagDefinition(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }

    /** Text content. */
    static class TextElem extends DocumentElement {
        final String mText;

        TextElem(Document doc, String text) {
            super(doc);
            mText = text;
        }

        public TagDefinition getTagDefinition() {
            return new TagDefinition("#text");
        }

        void write(StringBuilder out, String indent) {
            out.append(indent).append(escape(mText.trim())).append('\n');
        }
    }

    /** A comment; the text is what stands between the comment markers. */
    static class CommentElem extends DocumentElement {
        final String mText;

        CommentElem(Document doc, String text) {
            super(doc);
            mText = text;
        }

        public TagDefinition getTagDefinition() {
            return new TagDefinition("#comment");
        }

        void write(StringBuilder out, String indent) {
            out.append(indent).append("<!--").append(mText).append("-->\n");
        }
    }
}
