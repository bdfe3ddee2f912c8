package com.lorvilin.books.app.android.data.db.entity;

import com.lorvilin.books.app.android.util.Enumerations;

/**
 * This is a view that streamlines the gathering of sync statistics.
 */
public
class LicensedBookView {

    /**
     * Filled by LicensedBookDao.selectSyncViews, and field names must match its columns.
     */
    public
    Enumerations.LocalBookStatusType localBookStatus;
    public
    String clientLatestReadingLocation;
    public
    String clientLatestReadingDateTime;
    public
    String deviceFriendlyName;
    public
    boolean isInitialSync;
    public
    int bookFileVersionId;

}
