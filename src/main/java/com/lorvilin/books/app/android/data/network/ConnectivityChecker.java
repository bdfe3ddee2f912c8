/*
 * Reports whether the active network is connected, asking the system ConnectivityManager afresh on
 * each call; no state is kept between calls.
 */
package com.lorvilin.books.app.android.data.network;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network right now.
 */
public class ConnectivityChecker {

    private final Application application;

    public ConnectivityChecker(Application application) {
        this.application = application;
    }

    public boolean isConnectedToTheNetwork() {
        ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, or no active network below, is read as offline.
        if (cm == null) return false;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
