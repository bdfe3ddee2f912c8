package com.lorvilin.books.app.android.util;

import com.lorvilin.books.app.android.BuildConfig;

/**
 * App version, config server address and OAuth client secret for the network clients.
 * The config server address is a setting read at run time: the system property
 * "reader.server.url", by default the backend on this machine, http://127.0.0.1:8086/.
 * The client config it returns gives the identity and web API addresses.
 */
public class ConfigHelpers {

    public static final String SERVER_URL_PROPERTY = "reader.server.url";
    private static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8086/";

    private ConfigHelpers() {}

    public static String getCurrentVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * Ends in '/', as Retrofit requires of a base URL.
     */
    public static String getConfigServerUrl() {
        String url = System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL).trim();
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * A placeholder, like the client id "YOUR_CLIENT_ID" in SignInRequest and TokenRequest.
     */
    public static String getClientSecret() {
        return "YOUR_CLIENT_SECRET";
    }
}
