// Replacement for PDFTron's SDK, written from the project's callers: the document side hands on to pdfbox-android,
// the view side is a plain stand-in.
package com.pdftron.pdf;

/** One search hit: its page, its text and one quad per line (as PDFViewCtrl.Selection.getQuads). */
public class Highlights {
    final int pageNum;
    final String text;
    final double[] quads;

    Highlights(int pageNum, String text, double[] quads) {
        this.pageNum = pageNum;
        this.text = text;
        this.quads = quads;
    }
}
