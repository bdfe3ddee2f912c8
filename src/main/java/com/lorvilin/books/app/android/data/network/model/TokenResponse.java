/*
 * Refreshed token reply; expires_in is a number here but text in SignInResponse.
 */
package com.lorvilin.books.app.android.data.network.model;

public class TokenResponse {
    public String access_token;
    public long expires_in;
    public String token_type;
    public String refresh_token;
}
