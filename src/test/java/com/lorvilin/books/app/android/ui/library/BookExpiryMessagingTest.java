/*
 * Drives the library list against a TestBackend to check the expiry line each card shows and the
 * dialog it opens in three cases: a book about to expire, a book whose licence status changes, and
 * a book whose expiry date is past. Setup signs in, opens the library with both books synced and
 * switches to the list layout. The single test edits the backend data and syncs between phases.
 * Each phase waits for the card text before tapping, because the screen follows the sync
 * asynchronously.
 */
package com.lorvilin.books.app.android.ui.library;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.TestBackend;
import com.lorvilin.books.app.android.util.Enumerations;
import com.lorvilin.books.app.android.util.Enumerations.LocalBookStatusType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static com.lorvilin.books.app.android.TestBackend.EPUB;
import static com.lorvilin.books.app.android.TestBackend.PDF;
import static com.lorvilin.books.app.android.TestBackend.books;
import static com.lorvilin.books.app.android.TestBackend.card;
import static com.lorvilin.books.app.android.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookExpiryMessagingTest {
    private TestBackend backend;
    private LibraryActivity library;

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
        TestBackend.signIn();
        library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        TestBackend.syncedBook(EPUB);
        TestBackend.syncedBook(PDF);
        // The list shows the messages (the grid only a badge).
        ((ListView) library.findViewById(R.id.navDrawerList)).performItemClick(null, 0, 0);
        // Waits until the PDF card carries an expiryText view, so that the reads below happen on
        // the list cards rather than the grid.
        waitFor("the list", () -> card(library, PDF) != null && card(library, PDF).findViewById(R.id.expiryText) != null);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void expiringExpiredAndRevokedBooksShowTheirMessageAndRevokedOrExpiredOnesAreRefused() throws Exception {
        // The EPUB is downloaded first so that the test can later see its file removed.
        TestBackend.download(library, EPUB);
        File epub = bookFile();
        assertTrue(epub.exists());
        // Moves the PDF's expiry to 73 hours from now: (3 * 24 + 1) * 3600_000 is 262,800,000 ms.
        // Three whole days therefore still remain while the test waits, and the card keeps reading
        // three days.
        backend.editData("\"LicenseExpiryDateTime\": \"2035-01-01T00:00:00Z\"",
                "\"LicenseExpiryDateTime\": \"" + utc(System.currentTimeMillis() + (3 * 24 + 1) * 3600_000L) + "\"");
        // Changes the licence status of version 101 from 2 to 3. After the sync, the test expects
        // the EPUB's file to be deleted and the revoked message to be shown.
        backend.editData("\"BookFileVersionId\": 101, \"LicenseStatus\": 2", "\"BookFileVersionId\": 101, \"LicenseStatus\": 3");
        TestBackend.syncNow();

        waitFor("the expiring message", () -> "Expires in 3 days".equals(expiryText(PDF)));
        // The title and the start of the dialog text are checked with two separate taps, because
        // tapExpiry dismisses the dialog after each read.
        assertEquals(library.getString(R.string.Library_Expiry), tapExpiry(PDF, R.id.dialogTitle));
        assertTrue(tapExpiry(PDF, R.id.dialogText).startsWith("Your access to this book expires on"));

        waitFor("the revoked file removed", () -> books().getBook(EPUB).localBookStatus == LocalBookStatusType.NotDownloaded);
        assertFalse(epub.exists());
        // The EPUB card is looked for only after switching to the expired filter, which this test
        // relies on to list the revoked book.
        library.viewModel.setBookFilter(Enumerations.BookFilterType.EXPIRED);
        waitFor("the revoked message", () -> library.getString(R.string.Library_Revoked).equals(expiryText(EPUB)));
        assertEquals(library.getString(R.string.Library_CannotOpenBookInvalidStatusMessage), tapExpiry(EPUB, R.id.dialogText));
        assertRefusedAtOpen();

        // Puts the status back to 2 and gives the EPUB a past expiry date in place of none, so
        // this phase checks the expired message rather than the revoked one.
        backend.editData("\"BookFileVersionId\": 101, \"LicenseStatus\": 3", "\"BookFileVersionId\": 101, \"LicenseStatus\": 2");
        backend.editData("\"LicenseExpiryDateTime\": null", "\"LicenseExpiryDateTime\": \"2020-01-01T00:00:00Z\"");
        TestBackend.syncNow();
        waitFor("the expired message", () -> library.getString(R.string.Library_Expired).equals(expiryText(EPUB)));
        assertEquals(library.getString(R.string.Library_CannotOpenBookInvalidStatusMessage), tapExpiry(EPUB, R.id.dialogText));
        assertRefusedAtOpen();
    }

    /**
     * Tapping a refused book's card must show the same invalid-status dialog as its expiry line,
     * and the book must stay not downloaded afterwards.
     */
    private void assertRefusedAtOpen() {
        card(library, EPUB).performClick();
        TestBackend.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(library.getString(R.string.Library_CannotOpenBookInvalidStatusMessage),
                ((TextView) dialog.findViewById(R.id.dialogText)).getText().toString());
        dialog.dismiss();
        assertEquals(LocalBookStatusType.NotDownloaded, books().getBook(EPUB).localBookStatus);
    }

    /**
     * Returns null both when the card is absent and when its expiry line is hidden. A waitFor
     * predicate comparing with equals then keeps polling instead of throwing.
     */
    private String expiryText(int bookFileVersionId) {
        View card = card(library, bookFileVersionId);
        return card == null || card.findViewById(R.id.expiryView).getVisibility() != View.VISIBLE ? null
                : ((TextView) card.findViewById(R.id.expiryText)).getText().toString();
    }

    /** Taps the card's expiry line and reads the view of the dialog that it opens. */
    private String tapExpiry(int bookFileVersionId, int id) {
        card(library, bookFileVersionId).findViewById(R.id.expiryView).performClick();
        TestBackend.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(id)).getText().toString();
        // Dismissing leaves the library uncovered, so the next tap reaches a card rather than this
        // dialog.
        dialog.dismiss();
        return text;
    }

    /**
     * Builds the downloaded EPUB's path: the app's files directory, then a folder named by the
     * subject_id stored in GenericPrefs, then the version id followed by .epub.
     */
    private File bookFile() {
        String subjectId = library.getSharedPreferences("GenericPrefs", 0).getString("subject_id", "");
        return new File(new File(library.getFilesDir(), subjectId), EPUB + ".epub");
    }

    /**
     * Formats in UTC with a US locale so the text takes the same form as the dates in the backend
     * data. For example, 0 ms gives 1970-01-01T00:00:00Z.
     */
    private static String utc(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
