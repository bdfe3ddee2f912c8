/*
 * Wraps one subscription code as the body of a subscribe request.
 */
package com.lorvilin.books.app.android.data.network.model;

public class SubscribeRequest {
    String subscribeCode;

    public SubscribeRequest(String subscribeCode) {
        this.subscribeCode = subscribeCode;
    }
}
