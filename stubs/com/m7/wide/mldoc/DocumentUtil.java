// Stand-in for the IDE: document element helpers.
package com.m7.wide.mldoc;

public class DocumentUtil {
    /** A comment element from the whole comment text, markers included. */
    public static DocumentElement createCommentElem(Document doc, String text) {
        String body = text.trim();
        if (body.startsWith("<!--") && body.endsWith("-->"))
            body = body.substring(4, body.length() - 3);
        return new DocumentElement.CommentElem(doc, body);
    }
}
