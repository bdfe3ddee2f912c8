/*
 * Device registration payload: friendly name, app type and version, device model and culture name.
 */
package com.lorvilin.books.app.android.data.network.model;

public class RegisterDeviceRequest {
    String FriendlyName;
    String AppType;
    String AppVersion;
    String DeviceModel;
    String CultureName;
}
