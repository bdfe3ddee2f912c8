/*
 * Wraps the Retrofit interface TexidiumApiService in RxJava Singles. Each call's first step,
 * ensureService, fetches the client configuration and rebuilds the Retrofit service whenever the
 * configured web API base URL changes. sync and downloadTempUrl also go through
 * ensureDeviceIsRegistered, which reuses the device id stored per subject in SharedPreferences or
 * registers the device and stores the new id. dictionaryLookup additionally unescapes the returned
 * HTML fragment.
 */
package com.lorvilin.books.app.android.data.network;

import android.content.SharedPreferences;
import android.os.Build;

import com.lorvilin.books.app.android.data.network.model.DictionaryResponse;
import com.lorvilin.books.app.android.data.network.model.DownloadTempUrlResponse;
import com.lorvilin.books.app.android.data.network.model.RedeemedBook;
import com.lorvilin.books.app.android.data.network.model.SubscribeRequest;
import com.lorvilin.books.app.android.data.network.model.SyncRequest;
import com.lorvilin.books.app.android.data.network.model.SyncResponse;
import com.lorvilin.books.app.android.util.CommonUtilities;
import com.lorvilin.books.app.android.util.ConfigHelpers;
import com.lorvilin.books.app.android.util.Enumerations;
import com.lorvilin.books.app.android.util.TexidiumLogger;

import io.reactivex.Single;

import java.util.Objects;

import javax.inject.Named;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Retrofit;

public class TexidiumApiClient {
    private Retrofit retrofit;
    /**
     * Cached service built from retrofit; ensureService replaces it together with retrofit and
     * webApiBaseUrl, and sync and downloadTempUrl read it directly after ensureService has run.
     */
    private TexidiumApiService texidiumApiService;
    private String webApiBaseUrl;
    private Retrofit.Builder retrofitBuilder;
    private ConfigClient configClient;
    private TexidiumLogger LOG;
    private SharedPreferences sharedPreferences;

    /**
     * The builder is stored unbuilt because its base URL is known only once the config arrives.
     */
    TexidiumApiClient(@Named("Api") Retrofit.Builder retrofitBuilder, ConfigClient configClient, TexidiumLogger logger, SharedPreferences sharedPreferences) {
        this.retrofitBuilder = retrofitBuilder;
        this.configClient = configClient;
        this.LOG = logger;
        this.sharedPreferences = sharedPreferences;
    }

    public Single<RedeemedBook> redeemBookCode(String code) {
        return ensureService()
                .flatMap(s -> s.redeemBook(code));
    }

    public Single<ResponseBody> subscribeToHighlightCategory(String code) {
        return ensureService()
                .flatMap(s -> s.subscribe(new SubscribeRequest(code)));
    }

    public Single<Response<ResponseBody>> registerUser(String email, String password, String firstName, String lastName){
        return ensureService()
                .flatMap(s -> s.registerUser(email, password, firstName, lastName));
    }

    /**
     * ensureService runs first so the cached texidiumApiService is set before the last step uses
     * it; the device id emitted by registration is not used in this chain.
     */
    public Single<SyncResponse> sync(SyncRequest request) {
        return ensureService()
                .flatMap(s -> ensureDeviceIsRegistered())
                .flatMap(deviceId -> texidiumApiService.sync(request));
    }

    /**
     * Same chain as sync, but the stored or newly registered device id becomes the deviceID path
     * segment.
     */
    public Single<DownloadTempUrlResponse> downloadTempUrl(int bookId) {
        return ensureService()
                .flatMap(s -> ensureDeviceIsRegistered())
                .flatMap(deviceId -> texidiumApiService.downloadTempUrl(bookId, deviceId));
    }

    public Single<DictionaryResponse> dictionaryLookup(String word, String cultureName) {
        return ensureService()
                .flatMap(s -> s.dictionaryLookup(word, cultureName))
                .doOnSuccess(d -> {
                    try {
                        d.DisplayHtmlFragment = new JSONObject("{val: " + d.DisplayHtmlFragment + "}").getString("val");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
    }

    public Single<Response> returnBookToLibrary(int bookId) {
        return ensureService()
                .flatMap(s -> s.returnBookToLibrary(bookId));
    }

    /**
     * Device ids are stored under device_id plus the subject id. A non-empty stored id is emitted
     * without any network call; otherwise the device is registered and the returned id is both
     * stored and emitted.
     */
    public Single<String> ensureDeviceIsRegistered() {
        String userId = sharedPreferences.getString("subject_id", "");
        String deviceId = sharedPreferences.getString("device_id" + userId,"");
        if (!Objects.equals(deviceId, "")){
            return Single.just(deviceId);
        }else {
                String deviceModel = Build.MODEL + " " + Build.VERSION.RELEASE;
                String friendlyName = Build.MODEL;
                String appVersion = ConfigHelpers.getCurrentVersion();
                String cultureName = CommonUtilities.getLocaleAndRegion();
                // AppType is sent as the string form of the enum's numeric value.
                String appType = String.valueOf(Enumerations.AppType.Android.getVal());

                return ensureService().flatMap(s -> s.registerDevice(deviceModel, friendlyName, appType, appVersion, cultureName))
                        .flatMap(res -> {
                            storeDeviceId(res.DeviceID);
                            return Single.just(res.DeviceID);
                        });
        }
    }

    /**
     * On the first call texidiumApiService is null, so the still-null webApiBaseUrl is never
     * compared; later calls rebuild only when the config's WebApiBaseUrl differs, otherwise the
     * cached service is reused.
     */
    private Single<TexidiumApiService> ensureService() {
        return this.configClient.getClientConfig()
                .flatMap(config -> {
                    if (this.texidiumApiService == null || !webApiBaseUrl.equals(config.WebApiBaseUrl)) {
                        this.webApiBaseUrl = config.WebApiBaseUrl;
                        this.retrofit = this.retrofitBuilder
                                .baseUrl(config.WebApiBaseUrl)
                                .build();
                        this.texidiumApiService = this.retrofit.create(TexidiumApiService.class);
                    }
                    return Single.just(texidiumApiService);
                });
    }

    /**
     * An empty id is logged as a failed registration and not saved, so the next
     * ensureDeviceIsRegistered call registers again; the caller still emits the empty id.
     */
    private void storeDeviceId(String deviceID){
        String userId = this.sharedPreferences.getString("subject_id", "");
        LOG.info("Registered deviceID: " + deviceID);
        if(!deviceID.isEmpty()) {
            SharedPreferences.Editor editor = this.sharedPreferences.edit();
            editor.putString("device_id" + userId,deviceID);
            editor.apply();
        }else{
            LOG.info("Device registration failed");
        }
    }

}
