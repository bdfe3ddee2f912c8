/*
 * Immutable position of one open reader page, created only through fromJSON, which
 * PaginationInfo.fromJson calls for each "openPages" entry.
 */
package com.lorvilin.books.app.android.data.book.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One open page of the reader: its spine item and its index within that item.
 */
public class Page {
    private final String mIdref;
    private final int mSpineItemIndex;
    private final int mSpineItemPageIndex;

    private Page(String idref, int spineItemIndex, int spineItemPageIndex) {
        mIdref = idref;
        mSpineItemIndex = spineItemIndex;
        mSpineItemPageIndex = spineItemPageIndex;
    }

    /**
     * A missing key or a value of the wrong type throws JSONException to the caller; keys other
     * than these three are ignored.
     */
    static Page fromJSON(JSONObject o) throws JSONException {
        return new Page(o.getString("idref"), o.getInt("spineItemIndex"), o.getInt("spineItemPageIndex"));
    }

    public String getIdref() {
        return mIdref;
    }

    public int getSpineItemIndex() {
        return mSpineItemIndex;
    }

    public int getSpineItemPageIndex() {
        return mSpineItemPageIndex;
    }
}
