/*
 * Extends the PDF position with selection rectangles, a note and a text snippet kept in the
 * inherited field. Its persisted form is whatever CommonUtilities.rectsToJson builds from the
 * rectangles and page number, instead of the parent's {"Page":n}.
 */
package com.lorvilin.books.app.android.data.book.model;

import com.lorvilin.books.app.android.util.CommonUtilities;

import java.util.List;

public class PdfSelectionReadingLocation extends PdfReadingLocation {
    public final List<double[]> rects;
    public final String note;

    public PdfSelectionReadingLocation(int pageNumber, String pageLabel, List<double[]> rects, String textSnippet, String note) {
        super(pageNumber, pageLabel);
        this.rects = rects;
        this.note = note;
        this.textSnippet = textSnippet;
    }

    @Override
    public String toPersistedFormat() {
        return CommonUtilities.rectsToJson(rects, pageNumber);
    }
}
