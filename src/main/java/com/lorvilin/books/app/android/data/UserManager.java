/*
 * Keeps the signed-in user's session. login signs in through the identity client, builds a
 * per-user UserDataComponent, makes sure a folder named after the stored subject_id exists, saves
 * the sign-in email, then asks the API client to register the device. The userDataComponent field
 * is the shared session state: isLoggedIn and the getters read it, and logout clears it. A session
 * can also be rebuilt offline from the subject_id and refresh_token kept in SharedPreferences. A
 * local broadcast whose action is "logout" ends the session from elsewhere in the app.
 */
package com.lorvilin.books.app.android.data;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lorvilin.books.app.android.data.network.IdentityClient;
import com.lorvilin.books.app.android.data.network.TexidiumApiClient;
import com.lorvilin.books.app.android.data.network.model.TokenResponse;
import com.lorvilin.books.app.android.injections.UserDataComponent;
import com.lorvilin.books.app.android.injections.UserDataModule;
import com.lorvilin.books.app.android.ui.login.LoginActivity;
import com.lorvilin.books.app.android.util.CommonUtilities;
import com.lorvilin.books.app.android.util.TexidiumLogger;

import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;

import io.reactivex.Single;

import java.io.File;
import java.util.Calendar;
import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class UserManager implements HasActivityInjector {

    /**
     * Set when the manager is built, and set again each time createUserSession calls inject(this)
     * on a new user component, so after login the client in use is the one that component
     * supplies.
     */
    @Inject TexidiumApiClient apiClient;

    private final Application application;

    private final IdentityClient identityClient;
    private final SharedPreferences sharedPreferences;
    private final UserDataComponent.Builder userDataComponentBuilder;
    private final TexidiumLogger logger;

    /**
     * Null whenever there is no session; isLoggedIn reports exactly this, so stored tokens alone
     * do not count as logged in.
     */
    private UserDataComponent userDataComponent;

    @Inject
    DispatchingAndroidInjector<Activity> activityInjector;

    @Override
    public DispatchingAndroidInjector<Activity> activityInjector() {
        return activityInjector;
    }

    @Inject
    public UserManager(Application application,
                       IdentityClient identityClient,
                       UserDataComponent.Builder userDataComponentBuilder,
                       SharedPreferences sharedPreferences,
                       TexidiumLogger logger) {
        this.application = application;
        this.identityClient = identityClient;
        this.userDataComponentBuilder = userDataComponentBuilder;
        this.sharedPreferences = sharedPreferences;
        this.logger = logger;
    }

    /**
     * The doOnSuccess steps run in order on the token response, and an exception in any of them
     * turns the Single into an error and skips the rest. createUserSession must come before
     * ensureSessionIsReady because it injects the apiClient that the device registration uses. The
     * Boolean is true only when registration yields a non-null device id.
     */
    public Single<Boolean> login(String username, String password) {
        return this.identityClient
                .signIn(username, password)
                .doOnSuccess(this::createUserSession)
                .doOnSuccess(this::ensureUserFolder)
                .doOnSuccess(x -> storeUsername(username))
                .flatMap(this::ensureSessionIsReady);
    }

    public void logout() {

        // The book manager and sync client are cleared before the component is dropped, so nothing
        // from the old session keeps running under the next user.
        if (this.userDataComponent != null) {
            this.userDataComponent.bookManager().onCleared();
            this.userDataComponent.syncClient().onCleared();
            this.userDataComponent = null;
        }

        // Blanking subject_id and refresh_token makes reestablishUserSession return false on the
        // next start, because it needs both to be non-empty.
        sharedPreferences.edit().putString("access_token", "").apply();
        sharedPreferences.edit().putString("refresh_token", "").apply();
        sharedPreferences.edit().putString("subject_id", "").apply();

        // After this, "logout" broadcasts no longer reach this manager until createUserSession
        // registers the receiver again.
        LocalBroadcastManager.getInstance(this.application).unregisterReceiver(userBroadcastReceiver);

        Intent intent = new Intent();
        intent.setClass(this.application, LoginActivity.class);
        // An Application context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        this.application.startActivity(intent);
    }

    public boolean isLoggedIn() {
        return this.userDataComponent != null;
    }

    /**
     * Rebuilds the session without contacting the server when both subject_id and refresh_token
     * are stored; it returns false and leaves userDataComponent untouched if either is empty.
     */
    public boolean reestablishUserSession() {
        String userId = this.sharedPreferences.getString("subject_id", "");
        String refreshToken = this.sharedPreferences.getString("refresh_token", "");

        if (!Objects.equals(userId, "") && !Objects.equals(refreshToken, "")) {
            Log.v("UserManager", "reestablishUserSession recreating session " + System.identityHashCode(this));

            // No token is at hand here; createUserSession and ensureUserFolder use the argument
            // only in a log message or not at all.
            this.createUserSession(null);
            this.ensureUserFolder(null);

            return true;
        } else {
            Log.v("UserManager", "reestablishUserSession cannot recreate session " + System.identityHashCode(this));
            return false;
        }
    }

    public UserDataComponent getUserDataComponent() {
        return this.userDataComponent;
    }

    /**
     * The API client needs no session. RegisterActivity, which nothing injects, registers through
     * it.
     */
    public TexidiumApiClient getApiClient() {
        return this.apiClient;
    }

    public void deleteUserDataAndLogout() {
        // Read before logout, because logout blanks subject_id. For subject "abc" the files folder
        // is filesDir + "/abc" and the per-user keys become "device_idabc" and "sync_tokenabc".
        String subjectId = sharedPreferences.getString("subject_id", "");

        String databasePath = application.getApplicationInfo().dataDir + "/databases/" + subjectId;
        String userBooksPath = application.getFilesDir().getAbsolutePath() + "/" + subjectId;

        sharedPreferences.edit().putString("device_id" + subjectId, "").apply();
        sharedPreferences.edit().putString("sync_token" + subjectId, "").apply();

        CommonUtilities.deleteUserFolder(userBooksPath);

        this.application.deleteDatabase(databasePath);
        this.logout();
    }

    /**
     * Creates a fresh user component on every call. It does not depend on the token argument, so
     * login and reestablishUserSession can share it.
     */
    private void createUserSession(TokenResponse tokenResponse) {
        Log.v("UserManager", "createUserSession " + System.identityHashCode(this));

        // A second call while a session exists is logged, and the old component's book manager and
        // sync client are cleared before the component is replaced.
        if (this.userDataComponent != null) {
            this.logger.warning("UserManager.createUserSession called, but userDataComponent already exists, tokenResponse is " + (tokenResponse == null ? "null" : "not null"));
            this.userDataComponent.bookManager().onCleared();
            this.userDataComponent.syncClient().onCleared();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Record the current year as the last review year.
            this.sharedPreferences.edit()
                    .putInt("LastReviewDoneYear", Calendar.getInstance().get(Calendar.YEAR))
                    .apply();
        }

        UserDataModule userDataModule = new UserDataModule(application, sharedPreferences);
        userDataComponent = userDataComponentBuilder.userDataModule(userDataModule).build();
        // Fills this manager's @Inject fields from the new component, which replaces apiClient and
        // activityInjector.
        userDataComponent.inject(this);
        LocalBroadcastManager.getInstance(this.application).registerReceiver(
                userBroadcastReceiver, new IntentFilter("broadcast_event"));

        // Database monitoring starts last, once the component is built and injected and the logout
        // receiver is registered.
        userDataComponent.syncClient().monitorDatabase();
    }

    private void storeUsername(String username) {
        // A null or empty name is skipped, so any email saved earlier is kept.
        if (username != null && !username.isEmpty()) {
            sharedPreferences.edit().putString("SIGNIN_EMAIL", username).apply();
        }
    }

    private void ensureUserFolder(TokenResponse tokenResponse) {
        // The folder name comes from subject_id in preferences, not from the token response, so it
        // matches the paths deleteUserDataAndLogout removes.
        String userId = this.sharedPreferences.getString("subject_id", "");

        File file = new File(application.getFilesDir().getAbsolutePath() + "/" + userId);
        if (!file.exists() || !file.isDirectory()) {
            this.logger.info("UserManager: Directory " + file + " does not exist, creating one.");

            file.mkdir();
        }

    }

    /**
     * The token is not used. The device id from the API client maps to true when non-null and
     * false when null, and errors from the registration call pass through.
     */
    private Single<Boolean> ensureSessionIsReady(TokenResponse tokenResponse) {
        return this.apiClient
                .ensureDeviceIsRegistered()
                .flatMap(deviceId -> Single.just(deviceId != null));
    }

    /**
     * Registered for the local "broadcast_event" action in createUserSession and unregistered in
     * logout.
     */
    private BroadcastReceiver userBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String action = intent.getExtras().getString("broadcast_action", "");
            if (Objects.equals(action, "logout")) {
                logout();
            }
        }
    };
}
