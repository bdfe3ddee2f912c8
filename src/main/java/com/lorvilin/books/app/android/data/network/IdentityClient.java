/*
 * Obtains and renews access tokens from the identity server whose base URL comes in the
 * ClientConfig from ConfigClient. Sign-in and both refresh paths post to the token endpoint
 * through a lazily built IdentityService, then processTokenResponse saves the access token, its
 * lifetime, the receipt time, the refresh token and the subject id in SharedPreferences.
 * ensureAccessToken reads that stored state first and refreshes only when the token is missing or
 * expired. syncRefreshAccessToken is the blocking form used by the Api OkHttp client's
 * authenticator, and a 400 reply to it broadcasts a logout event.
 */
package com.lorvilin.books.app.android.data.network;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.lorvilin.books.app.android.data.network.model.ClientConfig;
import com.lorvilin.books.app.android.data.network.model.SignInRequest;
import com.lorvilin.books.app.android.data.network.model.TokenRequest;
import com.lorvilin.books.app.android.data.network.model.TokenResponse;
import com.lorvilin.books.app.android.util.CommonUtilities;
import com.lorvilin.books.app.android.util.ConfigHelpers;
import com.lorvilin.books.app.android.util.TexidiumLogger;

import io.reactivex.Single;

import java.util.Objects;

import javax.inject.Named;

import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Retrofit;

public class IdentityClient {
    private final Application application;
    private final Retrofit.Builder retrofitBuilder;
    private ConfigClient configClient;
    /**
     * Built once from the first ClientConfig with a non-null IdentityServerBaseUrl; later configs
     * never change it.
     */
    private Retrofit retrofit;
    private IdentityService identityService;
    private final TexidiumLogger LOG;
    private final SharedPreferences sharedPreferences;

    public IdentityClient(Application application,
                          @Named("Generic") Retrofit.Builder retrofitBuilder,
                          ConfigClient configClient,
                          TexidiumLogger logger,
                          SharedPreferences sharedPreferences) {
        this.application = application;
        this.retrofitBuilder = retrofitBuilder;
        this.configClient = configClient;
        this.LOG = logger;
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * Waits for the client config, posts the credentials with the client secret, then stores the
     * returned tokens before emitting the response unchanged. If no identity URL was ever
     * available, identityService is still null, the first flatMap throws and the Single errors.
     */
    public Single<TokenResponse> signIn(String username, String password) {

        return configClient.getClientConfig()
                .flatMap(clientConfig -> {

                    ensureRetrofit(clientConfig);

                    SignInRequest request = new SignInRequest(
                            ConfigHelpers.getClientSecret(),
                            username,
                            password
                    );

                    return identityService.signIn(
                            request.grant_type,
                            request.username,
                            request.password,
                            request.scope,
                            request.client_id,
                            request.client_secret
                    );
                })
                .flatMap(response -> {

                    // The boolean is not checked, so the response is emitted even when its claims
                    // could not be read and nothing was stored.
                    processTokenResponse(response);

                    return Single.just(response);
                });
    }

    /**
     * Returns the new access token, or null on any failure, including a config without an identity
     * URL. It uses syncGetClientConfig, so stored config is never consulted here; with no refresh
     * token saved, an empty string is sent.
     */
    public String syncRefreshAccessToken() {
        String token = null;

        try {
            ClientConfig clientConfig = configClient.syncGetClientConfig();
            ensureRetrofit(clientConfig);
            if (identityService == null) return null;

            TokenRequest request = new TokenRequest(
                    ConfigHelpers.getClientSecret(),
                    this.sharedPreferences.getString("refresh_token", "")
            );

            TokenResponse response = identityService.getToken(
                    request.grant_type,
                    request.refresh_token,
                    request.client_id,
                    request.client_secret
            ).blockingGet();

            processTokenResponse(response);
            token = response.access_token;
        } catch (Exception e) {
            e.printStackTrace();

            // Only an HTTP 400 from the token endpoint sends the local logout broadcast; every
            // other failure is just printed.
            if (e instanceof HttpException && ((HttpException)e).response().code() == 400) {
                Intent intent = new Intent("broadcast_event");
                intent.putExtra("broadcast_action", "logout");
                LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
            }
        }

        return token;
    }

    /**
     * Emits the stored token when getAccessTokenIfValid returns a non-empty one; otherwise concat
     * moves on to refreshAccessToken. Both methods are called right away, but the refresh request
     * is sent only if the first value is filtered out. Example: expired token gives "", the filter
     * drops it and the refreshed token is emitted; if that is also "", firstOrError fails with
     * NoSuchElementException.
     */
    Single<String> ensureAccessToken() {
        return Single.concat(
                Single.just(getAccessTokenIfValid()),
                refreshAccessToken()
        ).filter(accessToken -> !Objects.equals(accessToken, "")).firstOrError();
    }

    /**
     * Same flow as signIn but sends the stored refresh token and emits only the new access token.
     */
    private Single<String> refreshAccessToken() {

        return configClient.getClientConfig()
                .flatMap(clientConfig -> {

                    ensureRetrofit(clientConfig);

                    TokenRequest request = new TokenRequest(
                            ConfigHelpers.getClientSecret(),
                            this.sharedPreferences.getString("refresh_token", "")
                    );

                    return identityService.getToken(
                            request.grant_type,
                            request.refresh_token,
                            request.client_id,
                            request.client_secret
                    );
                })
                .flatMap(response -> {

                    processTokenResponse(response);

                    return Single.just(response.access_token);
                });
    }

    /**
     * synchronized so concurrent callers build one Retrofit; a null IdentityServerBaseUrl returns
     * without building anything, and the next call retries.
     */
    private synchronized void ensureRetrofit(ClientConfig clientConfig) {
        if (this.retrofit != null) return;

        if (clientConfig.IdentityServerBaseUrl == null) return;

        retrofit = retrofitBuilder.baseUrl(clientConfig.IdentityServerBaseUrl).build();

        identityService = retrofit.create(IdentityService.class);
    }

    /**
     * Takes the second dot-separated segment of the access token, decodes it with
     * CommonUtilities.decode and reads "sub" from the resulting JSON. Nothing is put into the
     * editor until the claims parse, and apply() is the last step, so any exception, for example a
     * token with no dot making index 1 out of bounds, returns false with nothing stored.
     */
    private boolean processTokenResponse(TokenResponse tokenResponse) {

        try {
            String encodedClaims = tokenResponse.access_token.split("\\.")[1];
            SharedPreferences.Editor editor = sharedPreferences.edit();

            JSONObject claims = new JSONObject(CommonUtilities.decode(encodedClaims));
            String SubjectId = claims.getString("sub");

            editor.putString("access_token", tokenResponse.access_token);
            editor.putLong("expires_in", tokenResponse.expires_in);
            // Receipt time in epoch milliseconds; together with expires_in in seconds it gives the
            // expiry that getAccessTokenIfValid checks.
            editor.putLong("access_token_received_at", System.currentTimeMillis());
            editor.putString("refresh_token", tokenResponse.refresh_token);
            editor.putString("subject_id", SubjectId);

            editor.apply();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns "" when no token is stored or it has expired, otherwise the stored token. Example:
     * received at 1,000,000 ms with expires_in 3600 gives expiry 1,000,000 + 3,600,000 =
     * 4,600,000; at 4,600,001 the token is expired, while at exactly 4,600,000 it still counts as
     * valid.
     */
    private String getAccessTokenIfValid() {
        String accessToken = sharedPreferences.getString("access_token", "");
        long expiresInSeconds = sharedPreferences.getLong("expires_in", 0);
        long accessTokenReceivedAt = sharedPreferences.getLong("access_token_received_at", 0L);

        long currentTime = System.currentTimeMillis();

        long expirationTime = accessTokenReceivedAt + (expiresInSeconds * 1000);

        // The literal "000" is appended to the seconds value so the log reads as the millisecond
        // sum.
        LOG.info("Access token times: " + accessTokenReceivedAt + " + " + expiresInSeconds + "000" +
                " = " + expirationTime + " | current time: " + currentTime);

        if (accessToken.isEmpty()) {

            return "";

        } else if (expirationTime < currentTime) {

            LOG.error("access token is expired");
            return "";
        }

        return accessToken;
    }
}
