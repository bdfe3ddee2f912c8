// Replacement for PDFTron's SDK, written from the project's callers: the document side hands on to pdfbox-android,
// the view side is a plain stand-in.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.annots.Highlight;
import com.pdftron.pdf.annots.TextMarkup;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;

import java.io.IOException;
import java.util.List;

/** One page (numbered from 1) and the annotations stored on it. */
public class Page {
    /**
     * Backs a 1-based page with pdfbox-android's PDPage, fetched again on each call; getAnnot
     * wraps highlights as Highlight and other text markup as TextMarkup, while removal matches
     * annotations by identity of their underlying COS object.
     */
    private final PDFDoc doc;
    private final int pageNum;

    Page(PDFDoc doc, int pageNum) {
        this.doc = doc;
        this.pageNum = pageNum;
    }

    PDFDoc doc() {
        return doc;
    }

    public int getIndex() {
        return pageNum;
    }

    PDPage pd() throws PDFNetException {
        return doc.pd().getPage(pageNum - 1);
    }

    private List<PDAnnotation> annots() throws PDFNetException {
        try {
            return pd().getAnnotations();
        } catch (IOException e) {
            throw new PDFNetException(e.toString());
        }
    }

    public int getNumAnnots() throws PDFNetException {
        return annots().size();
    }

    public Annot getAnnot(int i) throws PDFNetException {
        PDAnnotation a = annots().get(i);
        Annot annot = new Annot(doc, a);
        if (PDAnnotationTextMarkup.SUB_TYPE_HIGHLIGHT.equals(a.getSubtype())) return new Highlight(annot);
        return a instanceof PDAnnotationTextMarkup ? new TextMarkup(annot) : annot;
    }

    public void annotPushBack(Annot annot) throws PDFNetException {
        PDPage page = pd();
        List<PDAnnotation> list = annots();
        list.add(annot.annot);
        page.setAnnotations(list);
        annot.annot.setPage(page);
    }

    public void annotRemove(Annot annot) throws PDFNetException {
        List<PDAnnotation> list = annots();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCOSObject() == annot.annot.getCOSObject()) {
                list.remove(i);
                pd().setAnnotations(list);
                return;
            }
        }
    }
}
