/*
 * Moshi @ToJson adapter that writes a LicensedBookView as the smaller SyncBookClientView shape
 * used in sync requests.
 */
package com.lorvilin.books.app.android.data.network.model;

import com.lorvilin.books.app.android.data.db.entity.LicensedBookView;
import com.squareup.moshi.ToJson;

public class SyncBookClientViewAdapter {
    @ToJson
    SyncBookClientView toSyncBookClientView(LicensedBookView licensedBook) {
        SyncBookClientView syncBookClientView = new SyncBookClientView();
        syncBookClientView.BookFileVersionId = licensedBook.bookFileVersionId;
        syncBookClientView.LocalBookStatus = licensedBook.localBookStatus.getVal();
        // The wire field is an int, so true is written as 1 and false as 0.
        syncBookClientView.IsInitialSync = licensedBook.isInitialSync ? 1 : 0;
        // The reading location object is always sent; its strings come from
        // clientLatestReadingDateTime, clientLatestReadingLocation and deviceFriendlyName and may
        // be null.
        syncBookClientView.ReadingLocation = new SyncBookClientView.Detail();
        syncBookClientView.ReadingLocation.ReadingLocationDateTime = licensedBook.clientLatestReadingDateTime;
        syncBookClientView.ReadingLocation.ReadingLocation = licensedBook.clientLatestReadingLocation;
        syncBookClientView.ReadingLocation.DeviceFriendlyName = licensedBook.deviceFriendlyName;
        return syncBookClientView;
    }
}
