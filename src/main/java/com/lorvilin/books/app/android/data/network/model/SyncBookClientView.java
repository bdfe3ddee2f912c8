/*
 * Outgoing per-book sync state: file version id, status code, initial-sync as an int, and the
 * latest reading location.
 */
package com.lorvilin.books.app.android.data.network.model;

public class SyncBookClientView {

    public static class Detail {
        public String ReadingLocation;
        public String ReadingLocationDateTime;
        public String DeviceFriendlyName;
    }

    public int BookFileVersionId;
    public int LocalBookStatus;
    public int IsInitialSync;
    public SyncBookClientView.Detail ReadingLocation;
}
