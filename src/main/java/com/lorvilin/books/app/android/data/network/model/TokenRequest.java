/*
 * Refresh-token request whose constructor fixes grant type and client id; toMap URL-encodes the
 * four fields with UTF-8 into form entries keyed by field name.
 */
package com.lorvilin.books.app.android.data.network.model;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class TokenRequest {
    public String grant_type;
    public String client_id;
    public String refresh_token;
    public String client_secret;

    public TokenRequest(String clientSecret, String refreshToken) {
        this.grant_type = "refresh_token";
        this.client_id = "YOUR_CLIENT_ID";
        this.refresh_token = refreshToken;
        this.client_secret = clientSecret;
    }

    public Map<String, String> toMap(){
        Map<String, String> map = new HashMap<>();
        try {
            map.put("grant_type", URLEncoder.encode(grant_type, "UTF-8"));
            map.put("client_id", URLEncoder.encode(client_id, "UTF-8"));
            map.put("refresh_token", URLEncoder.encode(refresh_token, "UTF-8"));
            map.put("client_secret", URLEncoder.encode(client_secret, "UTF-8"));
        } catch (Exception e) {
            // A null refresh token or secret makes encode throw; the catch logs it and returns the
            // entries already put, so a null refresh_token leaves only grant_type and client_id.
            e.printStackTrace();
        }
        return  map;
    }
}
