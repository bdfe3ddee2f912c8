/*
 * Holds a PDF reading position as a page number plus a display label. Equality, the persisted
 * string and the JSON form all use only the number.
 */
package com.lorvilin.books.app.android.data.book.model;

import com.lorvilin.books.app.android.data.db.entity.History;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PdfReadingLocation extends ReadingLocation {
    public final int pageNumber;

    public PdfReadingLocation(int pageNumber, String pageLabel) {
        this.pageNumber = pageNumber;
        this.pageLabel = pageLabel;
    }

    @Override
    public boolean equals(ReadingLocation location) {
        return location != null && (location instanceof PdfReadingLocation) && ((PdfReadingLocation) location).pageNumber == this.pageNumber;
    }

    /**
     * Pairs page number 0 with the label "1".
     */
    public static PdfReadingLocation getDefault() {
        return new PdfReadingLocation(0, "1");
    }

    @Override
    public History toHistory() {
        History history = new History();
        history.pageNumber = String.valueOf(this.pageNumber);
        history.dateTime = String.valueOf(System.currentTimeMillis());
        return history;
    }

    /**
     * The fixed locale keeps the digits independent of the device locale. Page 12 gives
     * {"Page":12}, the same content toJSON builds.
     */
    @Override
    public String toPersistedFormat() {
        return String.format(Locale.CANADA,
                "{\"Page\":%d}",
                pageNumber);
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject ret = new JSONObject();
        ret.put("Page", pageNumber);
        return ret;
    }
}
