// Replacement for PDFTron's SDK, written from the project's callers: the document side hands on to pdfbox-android,
// the view side is a plain stand-in.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.annots.TextMarkup;

import java.util.ArrayList;
import java.util.List;

/** Reads the text of a page. */
public class TextExtractor {
    private PageText text;

    public void begin(Page page) throws PDFNetException {
        text = page.doc().text(page.getIndex());
    }

    /** The text under the annotation's quads (its rectangle for other annotations). */
    public String getTextUnderAnnot(Annot annot) throws PDFNetException {
        List<double[]> areas = new ArrayList<>();
        if (annot instanceof TextMarkup) {
            TextMarkup markup = (TextMarkup) annot;
            for (int i = 0; i < markup.getQuadPointCount(); i++) {
                QuadPoint q = markup.getQuadPoint(i);
                areas.add(new double[]{
                        Math.min(Math.min(q.p1.x, q.p2.x), Math.min(q.p3.x, q.p4.x)),
                        Math.min(Math.min(q.p1.y, q.p2.y), Math.min(q.p3.y, q.p4.y)),
                        Math.max(Math.max(q.p1.x, q.p2.x), Math.max(q.p3.x, q.p4.x)),
                        Math.max(Math.max(q.p1.y, q.p2.y), Math.max(q.p3.y, q.p4.y))});
            }
        } else {
            Rect r = annot.getRect();
            r.normalize();
            areas.add(new double[]{r.getX1(), r.getY1(), r.getX2(), r.getY2()});
        }
        return text.textIn(areas);
    }
}
