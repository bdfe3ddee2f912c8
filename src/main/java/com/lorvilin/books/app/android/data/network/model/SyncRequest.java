/*
 * Body of one sync call: the last sync token, device and app details, and the local changes to
 * send.
 */
package com.lorvilin.books.app.android.data.network.model;

import com.lorvilin.books.app.android.data.db.entity.Annotation;
import com.lorvilin.books.app.android.data.db.entity.HighlightCategory;
import com.lorvilin.books.app.android.data.db.entity.LicensedBookView;

public class SyncRequest {
    public String LastSyncToken;
    public String DeviceId;
    /**
     * The three arrays start empty, so any list the caller does not set is sent as an empty array
     * rather than null.
     */
    public Annotation[] Annotations = new Annotation[0];
    public HighlightCategory[] HighlightCategories = new HighlightCategory[0];
    public LicensedBookView[] LicensedBooks = new LicensedBookView[0];
    public String AppVersion;
    public String CultureName;
}
