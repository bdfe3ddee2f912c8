/*
 * Parses the reader's pagination JSON into a list of Page objects, one per element of "openPages",
 * kept in array order.
 */
package com.lorvilin.books.app.android.data.book.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reader page's pagination report ("pageInfo"), of which the app reads the pages now open,
 * e.g. {"openPages":[{"idref":"ch01","spineItemIndex":2,"spineItemPageIndex":0,...}],...}.
 */
public class PaginationInfo {
    private final List<Page> mOpenPages = new ArrayList<>();

    public static PaginationInfo fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        PaginationInfo info = new PaginationInfo();
        // optJSONArray gives null for a missing or non-array "openPages", which leaves the list
        // empty instead of failing.
        JSONArray pages = o.optJSONArray("openPages");
        if (pages != null) {
            for (int i = 0; i < pages.length(); i++) {
                // A bad entry throws, so no partial result is returned.
                info.mOpenPages.add(Page.fromJSON(pages.getJSONObject(i)));
            }
        }
        return info;
    }

    public List<Page> getOpenPages() {
        return mOpenPages;
    }
}
