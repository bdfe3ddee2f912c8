/*
 * Dagger module that wires the app's HTTP stack as singletons. The Generic OkHttpClient only logs
 * and backs the Retrofit builder that ConfigClient and IdentityClient point at their own servers.
 * The Api client adds a bearer-token interceptor and an authenticator that refreshes tokens
 * through IdentityClient, and backs TexidiumApiClient with four extra Moshi adapters. Because
 * refreshes travel over the Generic client, a failing token request never re-enters the Api
 * authenticator. The Download builder carries no client or converters.
 */
package com.lorvilin.books.app.android.data.network;

import android.app.Application;
import android.content.SharedPreferences;

import com.lorvilin.books.app.android.data.network.model.SyncAnnotationAdapter;
import com.lorvilin.books.app.android.data.network.model.SyncBookAdapter;
import com.lorvilin.books.app.android.data.network.model.SyncBookClientViewAdapter;
import com.lorvilin.books.app.android.data.network.model.SyncHighlightCategoryAdapter;
import com.lorvilin.books.app.android.util.TexidiumLogger;
import com.squareup.moshi.Moshi;

import dagger.Provides;

import javax.annotation.Nullable;
import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * Module which provides all required dependencies about network
 */
@dagger.Module
public class NetworkModule {

    @Provides
    @Singleton
    public ConnectivityChecker provideConnectivityChecker(Application application) {
        return new ConnectivityChecker(application);
    }

    @Provides
    @Singleton
    public HttpLoggingInterceptor provideLoggingInterceptor() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Request and response bodies carry passwords and tokens, so only request lines are logged
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        return logging;
    }

    /**
     * The token is read from SharedPreferences on every request, so a token saved by
     * IdentityClient applies to the next call without rebuilding the client; with none stored the
     * header is just "Bearer ".
     */
    @Provides
    @Singleton
    public Interceptor provideAuthInterceptor(SharedPreferences sharedPreferences) {
        return chain -> {
            Request.Builder builder = chain.request().newBuilder();
            return chain.proceed(buildAuthRequest(
                    builder,
                    sharedPreferences.getString("access_token", ""))
            );
        };
    }

    /**
     * removeHeader comes first because addHeader appends, so without it a request that already set
     * these headers would carry two values. Content-type is forced to application/json on every
     * request that passes through here.
     */
    private Request buildAuthRequest(Request.Builder requestBuilder, String accessToken) {
        requestBuilder.removeHeader("Accept");
        requestBuilder.removeHeader("Content-type");
        requestBuilder.removeHeader("Authorization");
        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-type", "application/json");
        requestBuilder.addHeader("Authorization", "Bearer " + accessToken);

        return requestBuilder.build();
    }

    /**
     * No auth interceptor or authenticator, so requests through this client carry only the headers
     * that Retrofit and their own annotations set.
     */
    @Provides
    @Named("Generic")
    @Singleton
    public OkHttpClient provideGenericOkHttpClient(HttpLoggingInterceptor logging) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(logging);

        addStetho(builder);

        return builder.build();
    }

    /**
     * OkHttp calls the authenticator after a 401 response; it refreshes synchronously on the
     * calling thread and retries the original request with the new token, or returns null to hand
     * the 401 to the caller.
     */
    @Provides
    @Named("Api")
    @Singleton
    public OkHttpClient provideApiOkHttpClient(HttpLoggingInterceptor logging,
                                               Interceptor authInterceptor,
                                               IdentityClient identityClient,
                                               TexidiumLogger LOG) {

        // add logging as last interceptor
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .authenticator(new Authenticator() {

                    @Nullable
                    @Override
                    public Request authenticate(Route route, Response response) {

                        // Example: the first 401 counts 1, so the token is refreshed and the
                        // request retried; a second 401 counts 2 and is retried again; a third
                        // counts 3 and the 401 is returned, giving at most two retries.
                        if (responseCount(response) >= 3) {
                            return null; // If we've failed 3 times, give up
                        }

                        String newAccessToken = identityClient.syncRefreshAccessToken();

                        // Null covers a missing identity URL, network errors and a 400 that has
                        // already broadcast a logout.
                        if (newAccessToken == null) return null;

                        return buildAuthRequest(
                                response.request().newBuilder(),
                                newAccessToken
                        );
                    }
                })
                .addInterceptor(authInterceptor)
                .addInterceptor(logging);

        addStetho(builder);

        return builder.build();
    }

    /**
     * Starts at 1 for the given response and adds one for each earlier response linked through
     * priorResponse.
     */
    private int responseCount(Response response) {
        int result = 1;
        while ((response = response.priorResponse()) != null) {
            result++;
        }
        return result;
    }

    /**
     * One builder instance is shared: ConfigClient and IdentityClient each call baseUrl on it just
     * before build(), and each built Retrofit keeps the URL it was built with.
     */
    @Provides
    @Named("Generic")
    @Singleton
    public Retrofit.Builder provideGenericRetrofitBuilder(@Named("Generic") OkHttpClient httpClient) {

        return new Retrofit.Builder()
                .client(httpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create());
    }

    /**
     * Adapters added to Moshi.Builder take precedence over Moshi's built-in ones for the types
     * they handle.
     */
    @Provides
    @Named("Api")
    @Singleton
    public Retrofit.Builder provideApiRetrofitBuilder(@Named("Api") OkHttpClient httpClient) {

        Moshi moshi = new Moshi.Builder()
                .add(new SyncAnnotationAdapter())
                .add(new SyncBookAdapter())
                .add(new SyncBookClientViewAdapter())
                .add(new SyncHighlightCategoryAdapter())
                .build();

        return new Retrofit.Builder()
                .client(httpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create(moshi));
    }

    /**
     * A bare builder: with no client or converter factories, Retrofit uses a default OkHttpClient
     * and its built-in converters, which handle the Call<ResponseBody> in FileDownloadService. A
     * base URL must still be set before build().
     */
    @Provides
    @Named("Download")
    @Singleton
    public Retrofit.Builder provideFileDownloadRetrofitBuilder() {

        return new Retrofit.Builder();
    }

    /**
     * IdentityClient and TexidiumApiClient both receive this single ConfigClient, so they share
     * its cached ClientConfig.
     */
    @Provides
    @Singleton
    public ConfigClient provideConfigClient(
            @Named("Generic") Retrofit.Builder retrofitBuilder,
            TexidiumLogger logger,
            SharedPreferences sharedPreferences
    ) {
        return new ConfigClient(retrofitBuilder, logger, sharedPreferences);
    }

    @Provides
    @Singleton
    public IdentityClient provideIdentityClient(
            Application application,
            @Named("Generic") Retrofit.Builder retrofitBuilder,
            ConfigClient configClient,
            TexidiumLogger logger,
            SharedPreferences sharedPreferences
    ) {
        return new IdentityClient(application, retrofitBuilder, configClient, logger, sharedPreferences);
    }

    @Provides
    @Singleton
    public TexidiumApiClient provideTexidiumApiClient(
            @Named("Api") Retrofit.Builder retrofitBuilder,
            ConfigClient configClient,
            TexidiumLogger logger,
            SharedPreferences sharedPreferences
    ) {
        return new TexidiumApiClient(retrofitBuilder, configClient, logger, sharedPreferences);
    }

    /**
     * Has an empty body, so the calls to it in both client providers leave the builder unchanged.
     */
    private void addStetho(OkHttpClient.Builder httpClientBuilder) {
    }
}
