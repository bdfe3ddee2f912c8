/*
 * Declares the HTTP endpoints behind TexidiumApiClient as Retrofit methods returning RxJava
 * Singles. The paths are relative and resolve against the base URL that
 * TexidiumApiClient.ensureService sets on the Retrofit builder.
 */
package com.lorvilin.books.app.android.data.network;

import com.lorvilin.books.app.android.data.network.model.DictionaryResponse;
import com.lorvilin.books.app.android.data.network.model.DownloadTempUrlResponse;
import com.lorvilin.books.app.android.data.network.model.RedeemedBook;
import com.lorvilin.books.app.android.data.network.model.RegisterDeviceResponse;
import com.lorvilin.books.app.android.data.network.model.SubscribeRequest;
import com.lorvilin.books.app.android.data.network.model.SyncRequest;
import com.lorvilin.books.app.android.data.network.model.SyncResponse;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TexidiumApiService {
    @POST("licensedbooks/sync")
    Single<SyncResponse> sync(@Body SyncRequest syncReq);

    @POST("licensedBooks/licensecode/{code}")
    Single<RedeemedBook> redeemBook(@Path("code") String code);

    @FormUrlEncoded
    @POST("user")
    Single<Response<ResponseBody>> registerUser(
        @Field("Email") String email,
        @Field("Password") String password,
        @Field("FirstName") String firstName,
        @Field("LastName") String lastName
    );

    @PUT("notesharing/subscribe")
    Single<ResponseBody> subscribe(@Body SubscribeRequest subscribeRequest);

    /**
     * Both values go into the URL path; TexidiumApiClient passes its bookId argument as
     * bookFileVersionId.
     */
    @GET("licensedBooks/{bookFileVersionId}/{deviceID}")
    Single<DownloadTempUrlResponse> downloadTempUrl(
        @Path("bookFileVersionId") int bookFileVersionId,
        @Path("deviceID") String deviceID);

    /**
     * The word is a path segment and the culture is appended as the cultureName query parameter.
     */
    @GET("dictionary/entries/{word}")
    Single<DictionaryResponse> dictionaryLookup(
        @Path("word") String word,
        @Query("cultureName") String cultureName);

    /**
     * Returns the raw Response so callers can read the status code; with this return type Retrofit
     * does not raise HttpException for non-2xx replies.
     */
    @PUT("licensedbooks/{bookFileVersionId}/returntolibrary")
    Single<Response<ResponseBody>> returnBookToLibrary(@Path("bookFileVersionId") int bookFileVersionId);

    /**
     * The DeviceID in the response is the value ensureDeviceIsRegistered stores and emits.
     */
    @FormUrlEncoded
    @POST("devices")
    Single<RegisterDeviceResponse> registerDevice(
        @Field("DeviceModel") String DeviceModel,
        @Field("FriendlyName") String FriendlyName,
        @Field("AppType") String AppType,
        @Field("AppVersion") String AppVersion,
        @Field("CultureName") String CultureName);
}
