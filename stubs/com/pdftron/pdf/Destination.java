// Replacement for PDFTron's SDK, written from the project's callers: the document side hands on to pdfbox-android,
// the view side is a plain stand-in.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;

import java.io.IOException;

/** A destination in the document, named ones resolved; valid when it leads to one of its pages. */
public class Destination {
    private final PDFDoc doc;
    private final PDDestination dest;

    Destination(PDFDoc doc, PDDestination dest) {
        this.doc = doc;
        this.dest = dest;
    }

    /** The 0-based index of the destination page, or -1. */
    private int pageIndex() throws PDFNetException {
        PDDestination d = dest;
        try {
            if (d instanceof PDNamedDestination)
                d = doc.pd().getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) d);
        } catch (IOException e) {
            throw new PDFNetException(e.toString());
        }
        return d instanceof PDPageDestination ? ((PDPageDestination) d).retrievePageNumber() : -1;
    }

    public boolean isValid() throws PDFNetException {
        return pageIndex() >= 0;
    }

    public Page getPage() throws PDFNetException {
        int index = pageIndex();
        if (index < 0) throw new PDFNetException("Invalid destination");
        return new Page(doc, index + 1);
    }
}
