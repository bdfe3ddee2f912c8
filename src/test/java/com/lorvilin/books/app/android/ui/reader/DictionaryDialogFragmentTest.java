/*
 * Robolectric tests of the reader's dictionary look-up, with the book opened at page 1 for a
 * signed-in TestBackend. One test covers three cases in turn. A word with no entry while online
 * shows a not-found message. Any word while the network reports as disconnected shows the offline
 * message and records nothing. A word with an entry loads it into the dialog's WebView and records
 * a successful look-up in the generic preferences. Between the cases the dialog is dismissed, and
 * the helpers find it again by tag, so each check reads the dialog that is currently shown.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.TestBackend;
import com.lorvilin.books.app.android.ui.library.LibraryActivity;
import com.lorvilin.books.app.android.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import static com.lorvilin.books.app.android.TestBackend.idle;
import static com.lorvilin.books.app.android.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Looking up the selected word in the dictionary. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderPage.RecordingWebView.class)
public class DictionaryDialogFragmentTest {
    private TestBackend backend;
    private ReaderPage page;

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
        TestBackend.signIn();
        page = ReaderPage.open(Robolectric.buildActivity(LibraryActivity.class).setup().get());
        page.show("1");
    }

    @After
    public void tearDown() {
        page.close();
        backend.stop();
    }

    @Test
    public void showsNotFoundForAWordItLacksOfflineWhenOfflineAndTheEntryOfAWordItHas() throws Exception {
        lookUp("ninety");
        waitFor("not found", () -> error().getVisibility() == View.VISIBLE);
        // The not-found message quotes the word that was looked up.
        assertEquals("No dictionary entry found for \"ninety\".", error().getText().toString());
        close();

        ConnectivityManager connectivity = (ConnectivityManager) page.reader.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // Offline is simulated by replacing the active network with a disconnected Wi-Fi network.
        // The original network is kept so that it can be restored later.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        lookUp("harbour");
        waitFor("offline", () -> error().getVisibility() == View.VISIBLE);
        assertEquals(page.reader.getString(R.string.Reader_DictionaryOffline), error().getText().toString());
        // Neither the not-found look-up nor the offline one sets the flag.
        assertFalse(looked());
        close();

        shadowOf(connectivity).setActiveNetworkInfo(connected);
        lookUp("lantern");
        // The entry arrives as HTML passed to loadDataWithBaseURL, so the shadow's last call is
        // checked for the definition text.
        waitFor("the entry", () -> webView().getVisibility() == View.VISIBLE
                && shadowOf(webView()).getLastLoadDataWithBaseURL().data.contains("a lamp with a transparent case"));
        assertEquals(View.GONE, error().getVisibility());
        // Only this successful look-up sets the flag.
        assertTrue(looked());
    }

    /** Selects the word and taps the selection menu's dictionary item. */
    private void lookUp(String word) throws Exception {
        page.select(word);
        // The dictionary item must be visible in the selection menu before it is chosen.
        assertTrue(page.fragment().mActionMode.getMenu().findItem(R.id.action_dictionary).isVisible());
        page.choose(R.id.action_dictionary);
    }

    private DialogFragment dialog() {
        return (DialogFragment) page.reader.getSupportFragmentManager().findFragmentByTag(ReaderFragmentActivity.DICTIONARY_DIALOG_TAG);
    }

    private void close() {
        // Idling after the dismissal lets it complete, so the next look-up opens a fresh dialog
        // under the same tag.
        dialog().dismiss();
        idle();
    }

    private TextView error() {
        // The view is looked up in the current dialog on every call, not cached, because each
        // look-up replaces the dialog.
        return dialog().getView().findViewById(R.id.error_message);
    }

    private WebView webView() {
        return dialog().getView().findViewById(R.id.dictionary_web_view);
    }

    /** Whether a successful look-up was recorded for the review request. */
    private boolean looked() {
        return page.reader.getSharedPreferences(Constants.GENERIC_PREFS, Context.MODE_PRIVATE).getBoolean(Constants.IS_DICTIONARY_LOOKUPED, false);
    }
}
