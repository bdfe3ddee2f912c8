// Replacement for PDFTron's SDK, written from the project's callers: the document side hands on to pdfbox-android,
// the view side is a plain stand-in.
package com.pdftron.pdf;

public class QuadPoint {
    public Point p1, p2, p3, p4;

    public QuadPoint() {
        this(new Point(), new Point(), new Point(), new Point());
    }

    public QuadPoint(Point p1, Point p2, Point p3, Point p4) {
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
        this.p4 = p4;
    }
}
