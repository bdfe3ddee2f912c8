/*
 * Supplies the ClientConfig, a set of service URLs and app-version fields that other network
 * clients read. The config lives in memory, is copied into SharedPreferences after every server
 * fetch, and is rebuilt from those preferences when memory holds only the Empty marker, so the
 * config server is asked only when neither source has one. The config server's Retrofit service is
 * built lazily from the URL in ConfigHelpers on first use. getClientConfig is the asynchronous
 * path; syncGetClientConfig blocks, skips storage and returns a value directly.
 */
package com.lorvilin.books.app.android.data.network;

import android.content.SharedPreferences;
import android.os.Build;

import com.lorvilin.books.app.android.data.network.model.ClientConfig;
import com.lorvilin.books.app.android.util.ConfigHelpers;
import com.lorvilin.books.app.android.util.Enumerations;
import com.lorvilin.books.app.android.util.TexidiumLogger;

import io.reactivex.Single;

import javax.inject.Inject;
import javax.inject.Named;

import org.codehaus.plexus.util.ExceptionUtils;

import retrofit2.Retrofit;

public class ConfigClient {

    private Retrofit.Builder retrofitBuilder;
    private ConfigService configService;
    /**
     * Compared by reference against ClientConfig.Empty everywhere; holding Empty means no config
     * is loaded yet.
     */
    private ClientConfig clientConfig;
    /**
     * Built once by ensureRetrofit together with configService; both stay null while the
     * config-server URL is null.
     */
    private Retrofit retrofit;
    private TexidiumLogger LOG;
    private SharedPreferences sharedPreferences;

    @Inject
    public ConfigClient(
            @Named("Generic") Retrofit.Builder retrofitBuilder,
            TexidiumLogger logger,
            SharedPreferences sharedPreferences
    ) {
        this.retrofitBuilder = retrofitBuilder;
        LOG = logger;
        this.sharedPreferences = sharedPreferences;
        this.clientConfig = ClientConfig.Empty;
    }

    /**
     * Tries up to three sources: memory, then storage, then the server. concat with filter and
     * firstOrError emits the first value that is not Empty, so a config restored from storage ends
     * the stream before the deferred server call is subscribed. A server error reaches the caller.
     */
    public Single<ClientConfig> getClientConfig() {
        if (this.clientConfig != ClientConfig.Empty) return Single.just(this.clientConfig);

        // A config stored by an earlier run replaces Empty here. With none stored, the server is
        // asked.
        recreateClientConfigFromStorage();
        // Single.just captures clientConfig now, after the storage read; defer keeps
        // callServerForClientConfig from building its request until concat needs the second
        // source.
        return Single.concat(Single.just(this.clientConfig), Single.defer(this::callServerForClientConfig))
                .filter(config -> config != ClientConfig.Empty).firstOrError();
    }

    /**
     * Blocking variant called by IdentityClient.syncRefreshAccessToken. Unlike getClientConfig it
     * never reads SharedPreferences. Any failure is printed and swallowed, including the call on a
     * null configService when no config-server URL is set, and the current clientConfig, possibly
     * Empty, is returned.
     */
    ClientConfig syncGetClientConfig() {
        if (this.clientConfig != ClientConfig.Empty) return this.clientConfig;

        try {
            ensureRetrofit();
            ClientConfig newClientConfig = configService.getClientConfig(
                    Enumerations.AppType.Android.getVal(),
                    ConfigHelpers.getCurrentVersion(),
                    Build.VERSION.SDK_INT
            ).blockingGet();
            // Also sets clientConfig, which the return below then reads.
            storeRetrievedClientConfig(newClientConfig);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.clientConfig;
    }

    /**
     * Clears only the in-memory copy; the preferences keep their values, so the next
     * getClientConfig restores from storage instead of calling the server.
     */
    public void resetClientConfig() {
        this.clientConfig = ClientConfig.Empty;
    }

    /**
     * synchronized so concurrent first calls build one Retrofit. A null URL returns without
     * building anything, so a later call tries again.
     */
    private synchronized void ensureRetrofit() {
        if (this.retrofit != null) return;

        String baseUrl = ConfigHelpers.getConfigServerUrl();
        if (baseUrl == null) return;

        this.retrofit = retrofitBuilder.baseUrl(baseUrl).build();

        this.configService = retrofit.create(ConfigService.class);
    }

    /**
     * The returned Single stores the result on success and logs any error before passing it on;
     * each subscription sends a new request.
     */
    public Single<ClientConfig> callServerForClientConfig() {
        ensureRetrofit();

        LOG.info("ConfigClient:: fetching client config");
        return configService.getClientConfig(
                Enumerations.AppType.Android.getVal(),
                ConfigHelpers.getCurrentVersion(),
                Build.VERSION.SDK_INT
        ).doOnSuccess(this::storeRetrievedClientConfig)
        .doOnError(throwable ->
                LOG.error("ConfigClient:: config call failed: " + ExceptionUtils.getStackTrace(throwable))
        );
    }

    /**
     * Each field is written under a key equal to its field name, and
     * recreateClientConfigFromStorage reads the same keys, so a new field needs a line in both.
     * apply() writes asynchronously, but the in-memory copy is set first, so readers see the new
     * value at once.
     */
    private void storeRetrievedClientConfig(ClientConfig newClientConfig) {

        this.clientConfig = newClientConfig;

        LOG.info("ConfigClient:: storing " + this.clientConfig.toString());

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("WebApiBaseUrl", clientConfig.WebApiBaseUrl);
        editor.putString("CloudStorageBaseUrl", clientConfig.CloudStorageBaseUrl);
        editor.putString("SmallBookImageUrl", clientConfig.SmallBookImageUrl);
        editor.putString("LargeBookImageUrl", clientConfig.LargeBookImageUrl);
        editor.putString("ProtectedBookUrl", clientConfig.ProtectedBookUrl);
        editor.putString("IdentityServerBaseUrl", clientConfig.IdentityServerBaseUrl);
        editor.putString("ReaderBaseUrl", clientConfig.ReaderBaseUrl);

        editor.putBoolean("IsCurrentVersionSupported", clientConfig.IsCurrentVersionSupported);
        editor.putString("LatestAppVersion", clientConfig.LatestAppVersion);
        editor.putString("UpgradeUrl", clientConfig.UpgradeUrl);

        editor.putInt("SecondsBetweenKeepReaderSession", clientConfig.SecondsBetweenKeepReaderSession);

        editor.putInt("UserGuideBookId", clientConfig.UserGuideBookId);

        editor.apply();
    }

    /**
     * Keys that are missing fall back to null, false or 0.
     */
    private void recreateClientConfigFromStorage() {
        // Nothing stored yet: Empty stays, so getClientConfig asks the server.
        if (sharedPreferences.getString("WebApiBaseUrl", null) == null) return;

        // A new object, so the shared Empty sentinel is never written.
        this.clientConfig = new ClientConfig();

        this.clientConfig.WebApiBaseUrl = sharedPreferences.getString("WebApiBaseUrl", null);
        this.clientConfig.CloudStorageBaseUrl = sharedPreferences.getString("CloudStorageBaseUrl", null);
        this.clientConfig.SmallBookImageUrl = sharedPreferences.getString("SmallBookImageUrl", null);
        this.clientConfig.LargeBookImageUrl = sharedPreferences.getString("LargeBookImageUrl", null);
        this.clientConfig.ProtectedBookUrl = sharedPreferences.getString("ProtectedBookUrl", null);
        this.clientConfig.IdentityServerBaseUrl = sharedPreferences.getString("IdentityServerBaseUrl", null);
        this.clientConfig.ReaderBaseUrl = sharedPreferences.getString("ReaderBaseUrl", null);

        this.clientConfig.IsCurrentVersionSupported = sharedPreferences.getBoolean("IsCurrentVersionSupported", false);
        this.clientConfig.LatestAppVersion = sharedPreferences.getString("LatestAppVersion", null);
        this.clientConfig.UpgradeUrl = sharedPreferences.getString("UpgradeUrl", null);

        this.clientConfig.SecondsBetweenKeepReaderSession = sharedPreferences.getInt("SecondsBetweenKeepReaderSession", 0);

        this.clientConfig.UserGuideBookId = sharedPreferences.getInt("UserGuideBookId", 0);
    }
}
