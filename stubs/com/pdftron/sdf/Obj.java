// Replacement for PDFTron's SDK, written from the project's callers: the document side hands on to pdfbox-android,
// the view side is a plain stand-in.
package com.pdftron.sdf;

/** An annotation's unique id (its /NM entry). */
public class Obj {
    private final String text;

    public Obj(String text) {
        this.text = text;
    }

    public String getAsPDFText() {
        return text;
    }
}
