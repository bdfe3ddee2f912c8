// Replacement for PDFTron's SDK, written from the project's callers: the document side hands on to pdfbox-android,
// the view side is a plain stand-in.
package com.pdftron.common;

public class PDFNetException extends Exception {
    public PDFNetException(String message) {
        super(message);
    }
}
