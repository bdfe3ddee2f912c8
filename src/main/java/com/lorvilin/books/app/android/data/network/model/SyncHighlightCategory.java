/*
 * Wire shape of one highlight category: a GUID and sync status, with colour, name, display order,
 * subscription and sharing details in a nested Detail. toContentValues flattens it into one row of
 * column values for Android's SQLite APIs.
 */
package com.lorvilin.books.app.android.data.network.model;

import android.content.ContentValues;

public class SyncHighlightCategory {

    public static class Detail {
        public String Colour;
        public String HighlightCategoryName;
        public int DisplaySequence;
        public boolean IsSubscription;
        public int SubscriptionStatus;
        public int SharingStatus;
        public String SharerName;
        public String SharerInitials;
        public String SubscriptionCode;
    }


    public String HighlightCategoryGuid;
    public int SyncStatus;
    public Detail HighlightCategoryDetail;

    /**
     * Column names equal the field names; HighlightCategoryDetail must be non-null, or the first
     * detail read throws NullPointerException.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("HighlightCategoryGuid", HighlightCategoryGuid);
        cv.put("SyncStatus", SyncStatus);
        cv.put("Colour", HighlightCategoryDetail.Colour);
        cv.put("HighlightCategoryName", HighlightCategoryDetail.HighlightCategoryName);
        cv.put("DisplaySequence", HighlightCategoryDetail.DisplaySequence);
        // The boolean is stored as 1 or 0, so a subscribed category gives IsSubscription = 1.
        cv.put("IsSubscription", HighlightCategoryDetail.IsSubscription ? 1 : 0);
        cv.put("SubscriptionStatus", HighlightCategoryDetail.SubscriptionStatus);
        cv.put("SharingStatus", HighlightCategoryDetail.SharingStatus);
        cv.put("SharerName", HighlightCategoryDetail.SharerName);
        cv.put("SharerInitials", HighlightCategoryDetail.SharerInitials);
        cv.put("SubscriptionCode", HighlightCategoryDetail.SubscriptionCode);
        return cv;
    }
}
