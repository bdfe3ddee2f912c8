// Stand-in for Readium SDK's SpineItem, written from the project's callers: one itemref of the package spine,
// with the fields the reader page is given for it.
package org.readium.sdk.android;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SpineItem {
    private final String mIdRef;
    private final ManifestItem mItem;
    private final boolean mLinear;
    private String mPageSpread = "";
    // rendition:layout/flow/orientation/spread overrides of this item, by the part after "rendition:"
    private final Map<String, String> mRendition = new HashMap<>();

    SpineItem(String idRef, ManifestItem item, boolean linear, String properties) {
        mIdRef = idRef;
        mItem = item;
        mLinear = linear;
        for (String property : properties.trim().split("\\s+")) {
            if (property.startsWith("rendition:")) property = property.substring("rendition:".length());
            if (property.startsWith("page-spread-")) {
                mPageSpread = property;
            } else {
                // e.g. "layout-pre-paginated" -> layout = pre-paginated
                int dash = property.indexOf('-');
                if (dash > 0) mRendition.put(property.substring(0, dash), property.substring(dash + 1));
            }
        }
    }

    public String getIdRef() {
        return mIdRef;
    }

    /** The href relative to the package document, e.g. "text/ch01.xhtml". */
    public String getHref() {
        return mItem.href;
    }

    JSONObject toJSON() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("href", mItem.href);
        o.put("media_type", mItem.mediaType);
        o.put("page_spread", mPageSpread);
        o.put("idref", mIdRef);
        for (String name : Package.RENDITION_PROPERTIES)
            o.put("rendition_" + name, mRendition.containsKey(name) ? mRendition.get(name) : "");
        o.put("linear", mLinear ? "yes" : "no");
        o.put("media_overlay_id", mItem.mediaOverlay);
        return o;
    }
}
