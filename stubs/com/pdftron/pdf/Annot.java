// Replacement for PDFTron's SDK, written from the project's callers: the document side hands on to pdfbox-android,
// the view side is a plain stand-in.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;
import com.pdftron.sdf.Obj;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDColor;
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

import java.util.Arrays;
import java.util.List;

/** An annotation of the document (a pdfbox-android PDAnnotation). */
public class Annot {
    /** Annotation types in the order of the PDF specification; Highlight is 8. */
    private static final List<String> TYPES = Arrays.asList("Text", "Link", "FreeText", "Line", "Square", "Circle",
            "Polygon", "PolyLine", "Highlight", "Underline", "Squiggly", "StrikeOut", "Stamp", "Caret", "Ink", "Popup",
            "FileAttachment", "Sound", "Movie", "Widget", "Screen", "PrinterMark", "TrapNet", "Watermark", "3D");
    public static final int e_Highlight = 8;

    /** Only passed through by the callers. */
    public static class BorderStyle {
    }

    protected final PDFDoc doc;
    protected final PDAnnotation annot;

    protected Annot(PDFDoc doc, PDAnnotation annot) {
        this.doc = doc;
        this.annot = annot;
    }

    protected Annot(Annot annot) {
        this(annot.doc, annot.annot);
    }

    public boolean isValid() {
        return annot != null;
    }

    public int getType() {
        return TYPES.indexOf(annot.getSubtype());
    }

    /** The unique id (/NM), or null when none was set. */
    public Obj getUniqueID() {
        String name = annot.getAnnotationName();
        return name == null ? null : new Obj(name);
    }

    public void setUniqueID(String id) throws PDFNetException {
        annot.setAnnotationName(id);
    }

    public Rect getRect() {
        PDRectangle r = annot.getRectangle();
        return r == null ? new Rect() : new Rect(r.getLowerLeftX(), r.getLowerLeftY(), r.getUpperRightX(), r.getUpperRightY());
    }

    /** The page that the annotation was added to. */
    public Page getPage() throws PDFNetException {
        PDPage page = annot.getPage();
        int index = page == null ? -1 : doc.pd().getPages().indexOf(page);
        if (index < 0) throw new PDFNetException("The annotation is on no page");
        return new Page(doc, index + 1);
    }

    public String getContents() {
        return annot.getContents();
    }

    /** Sets an RGB colour. */
    public void setColor(ColorPt color, int numComponents) {
        annot.setColor(new PDColor(new float[]{(float) color.get(0), (float) color.get(1), (float) color.get(2)}, PDDeviceRGB.INSTANCE));
    }

    /** The colour as RGB, or black when it has none. */
    public ColorPt getColorAsRGB() {
        PDColor color = annot.getColor();
        float[] c = color == null ? new float[0] : color.getComponents();
        return c.length == 3 ? new ColorPt(c[0], c[1], c[2]) : new ColorPt(0, 0, 0);
    }

    /** Nothing is drawn, so there is no appearance to rebuild. */
    public void refreshAppearance() {
    }

    public BorderStyle getBorderStyle() {
        return new BorderStyle();
    }

    public void setBorderStyle(BorderStyle borderStyle) {
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Annot && ((Annot) o).annot.getCOSObject() == annot.getCOSObject();
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(annot.getCOSObject());
    }
}
