/*
 * Retrofit interface for the identity server's token endpoint, called through IdentityClient. Both
 * methods POST form fields to connect/token: signIn sends username, password and scope, getToken
 * sends a refresh token, and both carry client_id and client_secret. The explicit form
 * Content-type header stands because the Generic client used here has no interceptor that rewrites
 * it.
 */
package com.lorvilin.books.app.android.data.network;

import com.lorvilin.books.app.android.data.network.model.TokenResponse;

import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface IdentityService {

    @FormUrlEncoded
    @Headers("Content-type: application/x-www-form-urlencoded;charset=UTF-8")
    @POST("connect/token")
    Single<TokenResponse> signIn(@Field("grant_type") String grant_type,
                                 @Field("username") String username,
                                 @Field("password") String password,
                                 @Field("scope") String scope,
                                 @Field("client_id") String client_id,
                                 @Field("client_secret") String client_secret);

    @FormUrlEncoded
    @Headers("Content-type: application/x-www-form-urlencoded;charset=UTF-8")
    @POST("connect/token")
    Single<TokenResponse> getToken(@Field("grant_type") String grant_type,
                            @Field("refresh_token") String refresh_token,
                            @Field("client_id") String client_id,
                            @Field("client_secret") String client_secret);
}
