// Replacement for PDFTron's SDK, written from the project's callers: the document side hands on to pdfbox-android,
// the view side is a plain stand-in.
package com.pdftron.pdf;

/** The label of a page from the document's /PageLabels; invalid when the document has none. */
public class PageLabel {
    private final String[] labels;
    private final int pageNum;

    PageLabel(String[] labels, int pageNum) {
        this.labels = labels;
        this.pageNum = pageNum;
    }

    public boolean isValid() {
        return pageNum >= 1 && pageNum <= labels.length && labels[pageNum - 1] != null;
    }

    public String getLabelTitle(int pageNum) {
        return pageNum >= 1 && pageNum <= labels.length && labels[pageNum - 1] != null ? labels[pageNum - 1] : "";
    }
}
