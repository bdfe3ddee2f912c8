/*
 * On every delivery the receiver ignores the intent's contents, asks ConnectivityChecker for the
 * current state and calls each listener's available or unavailable method, in the order the
 * listeners were added. The set holds a listener only once, however often it is added.
 */
package com.lorvilin.books.app.android.data.network;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Registered for "android.net.conn.CONNECTIVITY_CHANGE"; on each broadcast it tells every
 * listener whether the network is now available or not.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    public interface NetworkStateReceiverListener {
        void onNetworkAvailable();
        void onNetworkUnavailable();
    }

    private final ConnectivityChecker connectivityChecker;
    private final Set<NetworkStateReceiverListener> listeners = new LinkedHashSet<>();

    public NetworkStateReceiver(Context context) {
        // ConnectivityChecker takes an Application, hence the cast of the application context.
        this.connectivityChecker = new ConnectivityChecker((Application) context.getApplicationContext());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = connectivityChecker.isConnectedToTheNetwork();
        // Iterating a copy lets a listener add or remove listeners during its callback without a
        // ConcurrentModificationException.
        for (NetworkStateReceiverListener listener : new ArrayList<>(listeners)) {
            if (connected) {
                listener.onNetworkAvailable();
            } else {
                listener.onNetworkUnavailable();
            }
        }
    }

    public void addListener(NetworkStateReceiverListener listener) {
        listeners.add(listener);
    }

    public void removeListener(NetworkStateReceiverListener listener) {
        listeners.remove(listener);
    }
}
