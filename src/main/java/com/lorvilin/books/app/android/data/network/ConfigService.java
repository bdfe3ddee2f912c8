/*
 * Retrofit interface for the config server's only GET endpoint; the three arguments go out as the
 * AppType, Version and OSVersion query parameters.
 */
package com.lorvilin.books.app.android.data.network;

import com.lorvilin.books.app.android.data.network.model.ClientConfig;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ConfigService {

    @GET("v1/reader/clientconfig")
    Single<ClientConfig> getClientConfig(
            @Query("AppType") int appType,
            @Query("Version") String version,
            @Query("OSVersion") int osVersion
    );
}
