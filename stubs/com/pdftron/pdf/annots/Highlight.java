// Replacement for PDFTron's SDK, written from the project's callers: the document side hands on to pdfbox-android,
// the view side is a plain stand-in.
package com.pdftron.pdf.annots;

import com.pdftron.pdf.Annot;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.Rect;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;

public class Highlight extends TextMarkup {
    public Highlight(Annot annot) {
        super(annot);
    }

    private Highlight(PDFDoc doc, PDAnnotationTextMarkup markup) {
        super(doc, markup);
    }

    /** A new highlight on the rectangle, not yet on a page. */
    public static Highlight create(PDFDoc doc, Rect pos) {
        PDAnnotationTextMarkup markup = new PDAnnotationTextMarkup(PDAnnotationTextMarkup.SUB_TYPE_HIGHLIGHT);
        double x = Math.min(pos.getX1(), pos.getX2()), y = Math.min(pos.getY1(), pos.getY2());
        markup.setRectangle(new PDRectangle((float) x, (float) y,
                (float) Math.abs(pos.getX2() - pos.getX1()), (float) Math.abs(pos.getY2() - pos.getY1())));
        return new Highlight(doc, markup);
    }
}
