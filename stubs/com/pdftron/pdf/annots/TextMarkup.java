// Replacement for PDFTron's SDK, written from the project's callers: the document side hands on to pdfbox-android,
// the view side is a plain stand-in.
package com.pdftron.pdf.annots;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.Annot;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.Point;
import com.pdftron.pdf.QuadPoint;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;

/** A text markup annotation: its quads are kept in /QuadPoints, and its rectangle bounds them. */
public class TextMarkup extends Annot {
    public TextMarkup(Annot annot) {
        super(annot);
    }

    protected TextMarkup(PDFDoc doc, PDAnnotationTextMarkup markup) {
        super(doc, markup);
    }

    private PDAnnotationTextMarkup markup() {
        return (PDAnnotationTextMarkup) annot;
    }

    public int getQuadPointCount() throws PDFNetException {
        float[] q = markup().getQuadPoints();
        return q == null ? 0 : q.length / 8;
    }

    public QuadPoint getQuadPoint(int i) {
        float[] q = markup().getQuadPoints();
        int k = i * 8;
        return new QuadPoint(new Point(q[k], q[k + 1]), new Point(q[k + 2], q[k + 3]),
                new Point(q[k + 4], q[k + 5]), new Point(q[k + 6], q[k + 7]));
    }

    /** Copies the quad's points into place i, adding places as needed. */
    public void setQuadPoint(int i, QuadPoint qp) {
        float[] old = markup().getQuadPoints();
        float[] q = new float[Math.max(old == null ? 0 : old.length, (i + 1) * 8)];
        if (old != null) System.arraycopy(old, 0, q, 0, old.length);
        Point[] points = {qp.p1, qp.p2, qp.p3, qp.p4};
        for (int j = 0; j < 4; j++) {
            q[i * 8 + j * 2] = (float) points[j].x;
            q[i * 8 + j * 2 + 1] = (float) points[j].y;
        }
        markup().setQuadPoints(q);

        float x1 = q[0], y1 = q[1], x2 = q[0], y2 = q[1];
        for (int j = 0; j < q.length; j += 2) {
            x1 = Math.min(x1, q[j]);
            x2 = Math.max(x2, q[j]);
            y1 = Math.min(y1, q[j + 1]);
            y2 = Math.max(y2, q[j + 1]);
        }
        markup().setRectangle(new PDRectangle(x1, y1, x2 - x1, y2 - y1));
    }

    public void setOpacity(double opacity) {
        markup().setConstantOpacity((float) opacity);
    }
}
