/*
 * Checks the book info screen reached through a library card's options: its fields, and that each
 * action it returns is carried out by the library. Every round opens BookInfoActivity from the
 * intent the library started for a result, then acts on it. The info screen's result code and
 * intent are then handed back to the library. This hand-back matters because the download, the
 * reader start and the deletion only happen once the library receives that result.
 */
package com.lorvilin.books.app.android.ui.library;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.TestBackend;
import com.lorvilin.books.app.android.ui.reader.ReaderFragmentActivity;
import com.lorvilin.books.app.android.util.Enumerations.BookOptionsType;
import com.lorvilin.books.app.android.util.Enumerations.LocalBookStatusType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.lorvilin.books.app.android.TestBackend.EPUB;
import static com.lorvilin.books.app.android.TestBackend.books;
import static com.lorvilin.books.app.android.TestBackend.card;
import static com.lorvilin.books.app.android.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookInfoActivityTest {
    private TestBackend backend;
    private LibraryActivity library;

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
        TestBackend.signIn();
        library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        TestBackend.syncedBook(EPUB);
        // Waits for the EPUB card, since the options menu that opens the info screen is reached
        // from it.
        waitFor("the card", () -> card(library, EPUB) != null);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void bookInfoReturnsDownloadOpenAndDeleteToTheLibrary() {
        BookInfoActivity info = openInfo();
        assertEquals("The Lighthouse Keeper's Year", text(info, R.id.book_lblTitle));
        assertEquals("5", text(info, R.id.lblPageCount));
        // Before the download, the open button offers to download.
        assertEquals(library.getString(R.string.Library_Download), text(info, R.id.btnOpen));
        info.findViewById(R.id.btnOpen).performClick();
        returnResult(info);
        // The download can only finish after the result reaches the library, so the test waits on
        // the stored book status.
        waitFor("the download", () -> books().getBook(EPUB).localBookStatus == LocalBookStatusType.Downloaded);

        // A fresh info screen is opened for each round, because the previous one has already
        // returned its result. The two values below are read only once the book is downloaded.
        info = openInfo();
        assertEquals("500", text(info, R.id.lblAtaTime));
        assertEquals("2000", text(info, R.id.lblInOneDay));
        info.findViewById(R.id.btnOpen).performClick();
        returnResult(info);
        // The reader is started by the library, not by the info screen, so the started activity is
        // taken from the library's shadow.
        Intent reader = shadowOf(library).getNextStartedActivity();
        assertEquals(ReaderFragmentActivity.class.getName(), reader.getComponent().getClassName());

        info = openInfo();
        // The delete menu item returns to the library, which asks for confirmation. The positive
        // button confirms, and the book then goes back to not downloaded.
        shadowOf(info).clickMenuItem(R.id.action_delete);
        returnResult(info);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the removal", () -> books().getBook(EPUB).localBookStatus == LocalBookStatusType.NotDownloaded);
    }

    private BookInfoActivity openInfo() {
        TestBackend.chooseBookOption(library, EPUB, BookOptionsType.BOOKINFO);
        // peek leaves the start request queued, so returnResult can later take the same entry with
        // getNextStartedActivityForResult. The test expects request code 1000 here.
        ShadowActivity.IntentForResult started = shadowOf(library).peekNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        return Robolectric.buildActivity(BookInfoActivity.class, started.intent).setup().get();
    }

    private void returnResult(BookInfoActivity info) {
        ShadowActivity.IntentForResult started = shadowOf(library).getNextStartedActivityForResult();
        // Delivers the info screen's result code and result intent to the library as the answer to
        // that request. idle is then called before the caller checks the outcome.
        shadowOf(library).receiveResult(started.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        TestBackend.idle();
    }

    private static String text(BookInfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }
}
