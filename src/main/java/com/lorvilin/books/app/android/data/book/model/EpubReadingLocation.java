/*
 * Holds a reading position given either by an idref plus a CFI string or by a content URL and
 * source file href, and converts it to and from three forms. The compact persisted string is
 * "idref!cfi": fromPersistedFormat parses it, and toPersistedFormat produces it. fromJSON reuses
 * that parser for a combined value. toJSON and fromJSON exchange a JSONObject, and fromJSON
 * accepts several alternative key names. toHistory copies the position and inherited base-class
 * fields into a History row.
 */
package com.lorvilin.books.app.android.data.book.model;

import com.lorvilin.books.app.android.data.db.entity.History;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class EpubReadingLocation extends ReadingLocation {
    public final String idref;
    /**
     * Only fromJSON sets spineItemIndex, spineItemPageIndex and elementId; every other factory
     * leaves them null.
     */
    public final Integer spineItemIndex;
    public final Integer spineItemPageIndex;
    public final String cfi;

    public final String contentRefUrl;
    public final String sourceFileHref;
    public final String elementId;

    /**
     * Splits at "!": null or empty input gives a null idref and cfi, and input without "!" gives
     * an empty cfi. Example: "ch3!/4/2" gives idref "ch3" and cfi "/4/2". Only the first two
     * pieces are used, so text after a second "!" is dropped.
     */
    public static EpubReadingLocation fromPersistedFormat(String persistedFormat) {
        String idref = null;
        String cfi = null;

        if (persistedFormat != null && !persistedFormat.isEmpty()) {
            String[] splits = persistedFormat.split("!");
            idref = splits[0];
            cfi = (splits.length > 1 ? splits[1] : "");
        }
        return fromIdrefAndCfi(idref, cfi);
    }

    public static EpubReadingLocation fromIdrefAndCfi(String idref, String cfi) {
        return new EpubReadingLocation(idref, null, null, cfi, null, null, null);
    }

    public static EpubReadingLocation fromContentUrl(String contentRefUrl, String sourceFileHref) {
        return new EpubReadingLocation(null, null, null, null, contentRefUrl, sourceFileHref, null);
    }

    private EpubReadingLocation(String idref, Integer spineItemIndex, Integer spineItemPageIndex, String cfi, String contentRefUrl, String sourceFileHref, String elementId) {
        this.idref = idref;
        this.spineItemIndex = spineItemIndex;
        this.spineItemPageIndex = spineItemPageIndex;
        this.cfi = cfi;
        this.contentRefUrl = contentRefUrl;
        this.sourceFileHref = sourceFileHref;
        this.elementId = elementId;
    }

    /**
     * spineItemIndex is not written, and cfi goes under "elementCfi", which fromJSON reads back as
     * cfi. org.json's put removes a key whose value is null, so unset fields are absent rather
     * than JSON null.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject ret = new JSONObject();

        ret.put("idref", idref);
        ret.put("spineItemPageIndex", spineItemPageIndex);
        ret.put("contentRefUrl", contentRefUrl);
        ret.put("sourceFileHref", sourceFileHref);
        ret.put("elementId", elementId);
        ret.put("elementCfi", cfi);

        return ret;
    }

    @Override
    public String toString() {
        String text = "";
        text += "idref: " + idref + "\n";
        text += "spineItemPageIndex: " + spineItemPageIndex + "\n";
        text += "contentRefUrl: " + contentRefUrl + "\n";
        text += "sourceFileHref: " + sourceFileHref + "\n";
        text += "elementId: " + elementId;
        return text;
    }

    @Override
    public String toPersistedFormat() {

        if (idref == null || idref.isEmpty() || cfi == null || cfi.isEmpty()) {
            return null;
        }

        return idref + "!" + cfi;
    }

    public static EpubReadingLocation fromJSON(String jsonString) throws JSONException {
        return fromJSON(new JSONObject(jsonString));
    }

    public static EpubReadingLocation fromJSON(JSONObject o) throws JSONException {
        String idref = null;
        String cfi = null;
        Integer spineItemIndex = null;
        Integer spineItemPageIndex = null;

        String contentRefUrl = null, sourceFileHref = null, elementId = null;


        idref = o.optString("idref", null);
        // getInt throws JSONException when a present key can't be read as an int. "pageIndex" wins
        // over "spineItemPageIndex", which is the name toJSON writes.
        if (o.has("spineIndex")) {
            spineItemIndex = o.getInt("spineIndex");
        }
        if (o.has("pageIndex")) {
            spineItemPageIndex = o.getInt("pageIndex");
        }
        if (spineItemPageIndex == null && o.has("spineItemPageIndex")) {
            spineItemPageIndex = o.getInt("spineItemPageIndex");
        }

        cfi = o.optString("cfi", null);
        // "elementCfi", as written by toJSON, is preferred over "contentCFI", which toHistory
        // fills with the combined form.
        String elementCfi = o.optString("elementCfi", o.optString("contentCFI", null));

        // Fill a missing idref or cfi from a combined "idref!cfi" value
        if (elementCfi != null && (idref == null || cfi == null)) {
            String idref2 = null;

            // Example: {"idref":"ch1","contentCFI":"ch2!/4/6"} keeps idref "ch1" and takes cfi
            // "/4/6". Without "!", the whole value becomes cfi and no idref is recovered.
            if (elementCfi.contains("!")) {
                EpubReadingLocation l2 = fromPersistedFormat(elementCfi);
                idref2 = l2.idref;
                elementCfi = l2.cfi;
            }

            if (idref == null) idref = idref2;
            if (cfi == null) cfi = elementCfi;
        }

        contentRefUrl = o.optString("contentRefUrl", null);
        sourceFileHref = o.optString("sourceFileHref", null);
        elementId = o.optString("elementId", null);

        return new EpubReadingLocation(idref, spineItemIndex, spineItemPageIndex, cfi, contentRefUrl, sourceFileHref, elementId);
    }

    @Override
    public boolean equals(ReadingLocation location) {
        if (location == null || !(location instanceof EpubReadingLocation)) {
            return false;
        }

        EpubReadingLocation other = (EpubReadingLocation) location;

        return Objects.equals(this.idref, other.idref) &&
                Objects.equals(this.spineItemIndex, other.spineItemIndex) &&
                Objects.equals(this.spineItemPageIndex, other.spineItemPageIndex) &&
                Objects.equals(this.cfi, other.cfi) &&
                Objects.equals(this.contentRefUrl, other.contentRefUrl) &&
                Objects.equals(this.sourceFileHref, other.sourceFileHref) &&
                Objects.equals(this.elementId, other.elementId);
    }

    /**
     * Every field is null, so its toPersistedFormat returns null.
     */
    public static EpubReadingLocation getDefault() {
        return new EpubReadingLocation(null, null, null, null, null, null, null);
    }

    @Override
    public History toHistory() {
        History history = new History();

        history.bookFileVersionId = this.bookFileVersionId;
        history.cfi = this.cfi;
        history.contentCFI = idref + '!' + this.cfi;
        history.dateTime = String.valueOf(System.currentTimeMillis());
        history.pageNumber = this.pageLabel;
        history.idref = this.idref;
        history.pageIndex = String.valueOf(this.spineItemPageIndex);
        history.sectionTitle = sectionTitle;
        history.spineIndex = String.valueOf(this.spineItemIndex);

        return history;
    }
}
