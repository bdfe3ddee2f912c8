/*
 * Tokens returned by sign-in; expires_in arrives as text here, unlike TokenResponse.
 */
package com.lorvilin.books.app.android.data.network.model;

public class SignInResponse {
    public String access_token;
    public String refresh_token;
    public String expires_in;
}
