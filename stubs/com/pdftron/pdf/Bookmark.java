// Replacement for PDFTron's SDK, written from the project's callers: the document side hands on to pdfbox-android,
// the view side is a plain stand-in.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import java.io.IOException;

/** An outline item. Walking past the last sibling gives an invalid Bookmark. */
public class Bookmark {
    private final PDFDoc doc;
    private final PDOutlineItem item;

    Bookmark(PDFDoc doc, PDOutlineItem item) {
        this.doc = doc;
        this.item = item;
    }

    public boolean isValid() {
        return item != null;
    }

    private PDOutlineItem item() throws PDFNetException {
        if (item == null) throw new PDFNetException("Invalid bookmark");
        return item;
    }

    public Bookmark getNext() throws PDFNetException {
        return new Bookmark(doc, item().getNextSibling());
    }

    public Bookmark getPrev() throws PDFNetException {
        return new Bookmark(doc, item().getPreviousSibling());
    }

    public Bookmark getFirstChild() throws PDFNetException {
        return new Bookmark(doc, item().getFirstChild());
    }

    public boolean hasChildren() throws PDFNetException {
        return item().hasChildren();
    }

    public String getTitle() throws PDFNetException {
        return item().getTitle();
    }

    /** The item's action; an item with a plain /Dest gives a go-to action to it. */
    public Action getAction() throws PDFNetException {
        try {
            return new Action(doc, item().getAction(), item.getDestination());
        } catch (IOException e) {
            throw new PDFNetException(e.toString());
        }
    }
}
