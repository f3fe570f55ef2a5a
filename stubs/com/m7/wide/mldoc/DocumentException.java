// Stand-in for the IDE: a document that has no type or cannot be read.
package com.m7.wide.mldoc;

public class DocumentException extends Exception {
    public DocumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
