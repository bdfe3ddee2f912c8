/*
 * Checks token renewal and sign-out through the app's sync call against a fresh TestBackend for
 * each test. One test signs in with tokens that expire after two seconds, waits them out, and
 * expects the sync to succeed and store new access and refresh tokens. The other test plants
 * unusable tokens and expects the user data component to be torn down and the login screen to
 * start. Both read the tokens from the generic shared preferences that the client writes.
 */
package com.lorvilin.books.app.android.data.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvilin.books.app.android.ReaderApp;
import com.lorvilin.books.app.android.TestBackend;
import com.lorvilin.books.app.android.ui.login.LoginActivity;
import com.lorvilin.books.app.android.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lorvilin.books.app.android.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Api client's authenticator: a 401 refreshes the access token through IdentityClient and
 * retries; a refused refresh signs the user out.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityClientTest {
    private TestBackend backend;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
        prefs = ReaderApp.getInstance().getSharedPreferences(Constants.GENERIC_PREFS, Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void a401OnTheApiRefreshesTheTokenAndRetries() throws Exception {
        // The short lifetime applies only to this sign-in; restoring 3600 right after means the
        // refreshed token cannot expire during the test.
        backend.editData("\"AccessTokenLifetimeSeconds\": 3600", "\"AccessTokenLifetimeSeconds\": 2");
        TestBackend.signIn();
        backend.editData("\"AccessTokenLifetimeSeconds\": 2", "\"AccessTokenLifetimeSeconds\": 3600");
        String expired = prefs.getString("access_token", "");
        String refresh = prefs.getString("refresh_token", "");
        // Sleeping 2100 ms outlasts the 2-second lifetime, so the sync's first API request is
        // answered with 401.
        Thread.sleep(2100);

        ReaderApp.getInstance().getUserDataComponent().syncClient().sync();

        // The book arriving shows that the retried request went through.
        TestBackend.syncedBook(TestBackend.EPUB);
        assertNotEquals(expired, prefs.getString("access_token", ""));
        assertNotEquals(refresh, prefs.getString("refresh_token", ""));
    }

    @Test
    public void aRefusedRefreshSignsTheUserOut() {
        TestBackend.signIn();
        // apply updates the in-memory preferences at once, so the sync below already reads these
        // tokens.
        prefs.edit().putString("access_token", "expired").putString("refresh_token", "revoked").apply();

        ReaderApp.getInstance().getUserDataComponent().syncClient().sync();

        // Signing out leaves the app with no user data component, which is polled for null.
        waitFor("the sign-out", () -> ReaderApp.getInstance().getUserDataComponent() == null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(ReaderApp.getInstance()).getNextStartedActivity().getComponent().getClassName());
    }
}
