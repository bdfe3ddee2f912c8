/*
 * Sync metadata: user and device ids, a device status code and the sync token.
 */
package com.lorvilin.books.app.android.data.network.model;

public class SyncMetadata {
    public int UserId;
    public int DeviceId;
    public int DeviceStatus;
    public String SyncToken;
}
