/*
 * Drives the library's book lifecycle under Robolectric. Each test starts a fresh TestBackend,
 * signs in, builds LibraryActivity and waits for the EPUB and PDF cards. It then clicks cards or
 * picks options, and polls three things with waitFor: book status in the books repository, card
 * views, and files on disk. The helpers status and bookFile read the state the app writes: a
 * status per book file version id, and files named by version id inside a folder for the signed-in
 * subject. holdDownloads and releaseDownloads bracket the tests that must watch a download
 * mid-flight.
 */
package com.lorvilin.books.app.android.data;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.ReaderApp;
import com.lorvilin.books.app.android.TestBackend;
import com.lorvilin.books.app.android.ui.library.LibraryActivity;
import com.lorvilin.books.app.android.ui.reader.ReaderFragmentActivity;
import com.lorvilin.books.app.android.util.Enumerations.BookOptionsType;
import com.lorvilin.books.app.android.util.Enumerations.LocalBookStatusType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static com.lorvilin.books.app.android.TestBackend.EPUB;
import static com.lorvilin.books.app.android.TestBackend.PDF;
import static com.lorvilin.books.app.android.TestBackend.books;
import static com.lorvilin.books.app.android.TestBackend.card;
import static com.lorvilin.books.app.android.TestBackend.chooseBookOption;
import static com.lorvilin.books.app.android.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The book side of the library, through LibraryActivity's cards and options menu and BookManager:
 * download, cancel, remove, return and open.
 */
@RunWith(RobolectricTestRunner.class)
public class BookManagerTest {
    /**
     * Created fresh in setUp and stopped in tearDown, so no test sees data edited by another.
     */
    private TestBackend backend;
    private LibraryActivity library;
    /**
     * Loopback socket that accepts connections into its backlog but never replies; it is non-null
     * only between holdDownloads and releaseDownloads.
     */
    private ServerSocket silent;
    /**
     * PRDownloader request ids started by holdDownloads; releaseDownloads cancels them and then
     * empties the list.
     */
    private final List<Integer> holders = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
        TestBackend.signIn();
        // setup() takes the activity through create, start and resume, so the library is on screen
        // before the books are synced into it.
        library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        TestBackend.syncedBook(EPUB);
        TestBackend.syncedBook(PDF);
        // The cards appear only once the synced books reach the library's list, so the test polls
        // rather than asserting once.
        waitFor("the cards", () -> card(library, EPUB) != null && card(library, PDF) != null);
    }

    @After
    public void tearDown() {
        // Releasing before stopping the backend cancels any held requests and closes the silent
        // socket, even when a test failed partway through a download.
        releaseDownloads();
        backend.stop();
    }

    @Test
    public void aTapDownloadsTheBookWithProgressOnItsCard() {
        // With PRDownloader busy on requests that never finish, the click's download stays queued
        // long enough to observe DownloadInProgress and the progress layout.
        holdDownloads();
        card(library, EPUB).performClick();
        waitFor("the download queued", () -> status(EPUB) == LocalBookStatusType.DownloadInProgress);
        waitFor("progress on the card", () -> card(library, EPUB).findViewById(R.id.progressLayout).getVisibility() == View.VISIBLE);

        // Cancelling the holders frees the downloader, so the queued book download can proceed and
        // complete.
        releaseDownloads();
        waitFor("the download", () -> status(EPUB) == LocalBookStatusType.Downloaded);
        waitFor("the card", () -> card(library, EPUB).findViewById(R.id.progressLayout).getVisibility() == View.GONE);
        // The cloud icon on the card hides once the book is on the device; the remove test checks
        // that it comes back.
        assertEquals(View.GONE, card(library, EPUB).findViewById(R.id.imgDownloadStatus).getVisibility());
        assertTrue(bookFile(EPUB, ".epub").length() > 0);
        // The search index comes by a download of its own, which the book's status does not wait for.
        waitFor("the search index", () -> bookFile(EPUB, ".sql").exists());
    }

    @Test
    public void cancelStopsTheDownloadAndResetsTheBook() {
        holdDownloads();
        card(library, EPUB).performClick();
        waitFor("the download queued", () -> status(EPUB) == LocalBookStatusType.DownloadInProgress);
        waitFor("progress on the card", () -> card(library, EPUB).findViewById(R.id.progressLayout).getVisibility() == View.VISIBLE);

        // Choosing DOWNLOAD on a book that is already downloading cancels it; the next assertion
        // shows the manager drops the download at once, before the held requests are freed.
        chooseBookOption(library, EPUB, BookOptionsType.DOWNLOAD);
        assertFalse(ReaderApp.getInstance().getUserDataComponent().bookManager().hasDownloadsInProgress());
        // Freeing the queue only after the cancel means any leftover work has run by the time the
        // reset and the missing file are checked.
        releaseDownloads();
        waitFor("the reset", () -> status(EPUB) == LocalBookStatusType.NotDownloaded);
        waitFor("the card reset", () -> card(library, EPUB).findViewById(R.id.progressLayout).getVisibility() == View.GONE);
        assertFalse(bookFile(EPUB, ".epub").exists());
    }

    @Test
    public void aRefusedLinkShowsTheLimitAndResetsTheBook() throws Exception {
        // editData swaps a text fragment in the backend's data, so the user has already used 3 of
        // 3 downloads and the download link is refused.
        backend.editData("\"DownloadLimit\": 3, \"DownloadsUsed\": 0", "\"DownloadLimit\": 3, \"DownloadsUsed\": 3");

        card(library, EPUB).performClick();
        waitFor("the message", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(library.getString(R.string.Library_DownloadLimitExceededError), message(ShadowDialog.getLatestDialog()));
        waitFor("the reset", () -> status(EPUB) == LocalBookStatusType.NotDownloaded);
    }

    @Test
    public void aFailedFileDownloadSaysSoAndResetsTheBook() {
        // Deleting the PDF's file from the backend's data folder makes the file download fail,
        // which the app reports with the general download error rather than the limit message.
        assertTrue(new File(backend.data, "tides.pdf").delete());

        card(library, PDF).performClick();
        waitFor("the message", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(library.getString(R.string.Library_DownloadError), message(ShadowDialog.getLatestDialog()));
        waitFor("the reset", () -> status(PDF) == LocalBookStatusType.NotDownloaded);
    }

    @Test
    public void removeAsksFirstThenDeletesTheFiles() {
        TestBackend.download(library, EPUB);
        waitFor("the card", () -> card(library, EPUB).findViewById(R.id.imgDownloadStatus).getVisibility() == View.GONE);

        chooseBookOption(library, EPUB, BookOptionsType.REMOVE);
        // Declining must leave the file in place; removal happens only after the user confirms.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(bookFile(EPUB, ".epub").exists());

        chooseBookOption(library, EPUB, BookOptionsType.REMOVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor("the removal", () -> status(EPUB) == LocalBookStatusType.NotDownloaded);
        assertFalse(bookFile(EPUB, ".epub").exists());
        // Removal takes both the book file and its .sql search index.
        assertFalse(bookFile(EPUB, ".sql").exists());
        waitFor("the card in the cloud", () -> card(library, EPUB).findViewById(R.id.imgDownloadStatus).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aReturnedBookLeavesTheUsersBooks() throws Exception {
        TestBackend.download(library, PDF);

        chooseBookOption(library, PDF, BookOptionsType.RETURN);
        waitFor("the message", () -> ShadowDialog.getLatestDialog() != null);
        // The message carries the book's title, so a literal string is compared instead of a
        // resource.
        assertEquals("A Short Guide to Tides was returned.", message(ShadowDialog.getLatestDialog()));
        assertFalse(bookFile(PDF, ".pdf").exists());
        // The card stays until a sync drops the returned book from the user's list, so a sync is
        // forced here.
        TestBackend.syncNow();
        waitFor("the book gone from My Books", () -> card(library, PDF) == null);
    }

    @Test
    public void aRefusedReturnSaysSoAndKeepsTheFile() throws Exception {
        TestBackend.download(library, PDF);
        // Returned elsewhere: the stand-in refuses a licence that is no longer the user's.
        backend.editData("\"BookFileVersionId\": 102, \"LicenseStatus\": 2", "\"BookFileVersionId\": 999, \"LicenseStatus\": 2");

        chooseBookOption(library, PDF, BookOptionsType.RETURN);
        waitFor("the message", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(library.getString(R.string.Library_ReturnBookError), message(ShadowDialog.getLatestDialog()));
        assertTrue(bookFile(PDF, ".pdf").exists());
        // A refused return leaves the status as it was, as well as the file.
        assertEquals(LocalBookStatusType.Downloaded, status(PDF));
    }

    @Test
    public void aVersionReplacedBySyncLosesItsFiles() throws Exception {
        TestBackend.download(library, EPUB);
        waitFor("the search index", () -> bookFile(EPUB, ".sql").exists());
        // These two edits move both the book record and its licence from version 101 to 103, so
        // the next sync offers a new version of the same book.
        backend.editData("\"BookId\": 11, \"BookFileVersionId\": 101", "\"BookId\": 11, \"BookFileVersionId\": 103");
        backend.editData("\"BookFileVersionId\": 101, \"LicenseStatus\": 2", "\"BookFileVersionId\": 103, \"LicenseStatus\": 2");

        TestBackend.syncNow();
        TestBackend.syncedBook(103);
        // The old version's book file and search index both have to go.
        waitFor("the old files removed", () -> !bookFile(EPUB, ".epub").exists() && !bookFile(EPUB, ".sql").exists());
        // The old version id no longer resolves to a book at all.
        assertNull(books().getBook(EPUB));
    }

    @Test
    public void aTapOnADownloadedBookOpensTheReader() {
        TestBackend.download(library, EPUB);
        waitFor("the card", () -> card(library, EPUB).findViewById(R.id.imgDownloadStatus).getVisibility() == View.GONE);

        card(library, EPUB).performClick();
        // Robolectric records the started intent instead of launching the reader, so it can be
        // inspected here.
        Intent started = shadowOf(library).getNextStartedActivity();
        assertEquals(ReaderFragmentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("BookFormat", 0));
        // Opening a book also sets up the manager's book component.
        assertNotNull(ReaderApp.getInstance().getUserDataComponent().bookManager().getBookComponent());
    }

    /**
     * Throws NullPointerException when the version id has no row in the repository.
     */
    private static LocalBookStatusType status(int bookFileVersionId) {
        return books().getBook(bookFileVersionId).localBookStatus;
    }

    private File bookFile(int bookFileVersionId, String extension) {
        // The folder is named by the subject id saved in GenericPrefs, and each file by version id
        // plus extension, as in 101.epub.
        String subjectId = library.getSharedPreferences("GenericPrefs", 0).getString("subject_id", "");
        return new File(new File(library.getFilesDir(), subjectId), bookFileVersionId + extension);
    }

    /**
     * Clicks a button on the latest dialog, then idles so the effects of the click have run before
     * the caller checks them.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestBackend.idle();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Fills PRDownloader's threads with requests to a socket that never answers, so that the
     * next download waits in its queue.
     */
    private void holdDownloads() {
        try {
            // Port 0 picks any free port. Because the socket never calls accept, clients connect
            // through the backlog but never get a response.
            silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (Exception e) {
            // The helper declares no checked exceptions, so a failure to bind becomes a test
            // failure.
            throw new AssertionError(e);
        }
        String url = "http://127.0.0.1:" + silent.getLocalPort() + "/";
        OnDownloadListener none = new OnDownloadListener() {
            @Override public void onDownloadComplete() {}
            @Override public void onError(Error error) {}
        };
        for (int i = 0; i < 8; i++) {
            // Each holder writes to its own file name in the cache directory, which keeps the
            // eight requests distinct.
            holders.add(PRDownloader.download(url, library.getCacheDir().getPath(), "hold" + i).build().start(none));
        }
    }

    private void releaseDownloads() {
        for (int id : holders) {
            // Cancelling by id ends each holder request so the downloader can take new work.
            PRDownloader.cancel(id);
        }
        // Clearing the list lets a second call, such as tearDown after a test has already
        // released, cancel nothing twice.
        holders.clear();
        if (silent != null) {
            try {
                // Close errors are ignored; the field is cleared either way.
                silent.close();
            } catch (Exception ignored) {
            }
            silent = null;
        }
    }
}
