/*
 * Server reply to device registration, carrying the assigned device id.
 */
package com.lorvilin.books.app.android.data.network.model;

public class RegisterDeviceResponse {
    public String DeviceID;
}
