// Replacement for PDFTron's SDK, written from the project's callers: the document side hands on to pdfbox-android,
// the view side is a plain stand-in.
package com.pdftron.pdf;

/** A colour of up to three components, each 0..1. */
public class ColorPt {
    private final double[] c;

    public ColorPt(double x, double y, double z) {
        c = new double[]{x, y, z};
    }

    public double get(int i) {
        return c[i];
    }
}
