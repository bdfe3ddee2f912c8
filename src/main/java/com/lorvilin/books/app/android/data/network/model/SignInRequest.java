/*
 * Password-grant sign-in request whose constructor fixes grant type, scope and client id; toMap
 * then turns the six fields into URL-encoded form entries.
 */
package com.lorvilin.books.app.android.data.network.model;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SignInRequest {
    public String grant_type;
    public String username;
    public String password;
    public String scope;
    public String client_id;
    public String client_secret;

    /**
     * Only the secret and the user's credentials vary per call; grant type, scope and client id
     * are fixed strings.
     */
    public SignInRequest(String clientSecret, String username, String password) {
        this.username = username;
        this.password = password;
        this.grant_type = "password";
        this.scope = "KaizenReaderApi offline_access";
        this.client_id = "YOUR_CLIENT_ID";
        this.client_secret = clientSecret;
    }

    /**
     * Each value goes through URLEncoder with UTF-8, so a space becomes "+" and "@" becomes "%40";
     * the keys match the field names.
     */
    public Map<String, String> toMap(){
        Map<String, String> map = new HashMap<>();
        try {
            map.put("grant_type", URLEncoder.encode(grant_type, "UTF-8"));
            map.put("username", URLEncoder.encode(username, "UTF-8"));
            map.put("password", URLEncoder.encode(password, "UTF-8"));
            map.put("scope", URLEncoder.encode(scope, "UTF-8"));
            map.put("client_id", URLEncoder.encode(client_id, "UTF-8"));
            map.put("client_secret", URLEncoder.encode(client_secret, "UTF-8"));
        } catch (Exception e) {
            // A null field makes encode throw NullPointerException, which this catch logs; the map
            // keeps only the entries put before that field, so a null password leaves just
            // grant_type and username.
            e.printStackTrace();
        }
        return  map;
    }
}
