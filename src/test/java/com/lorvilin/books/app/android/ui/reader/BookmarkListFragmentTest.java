/*
 * Robolectric tests of bookmarks in the reader, run against a signed-in TestBackend, with the book
 * opened from the library. The book's bookmark LiveData is kept observed for the whole test, so
 * getValue follows the database. The bookmark helper waits for the toggle to show no bookmark,
 * clicks it, and answers the page with the location and snippet of the current page number. It
 * then waits for the list to grow by one and runs a sync before returning. The tests check the
 * toggle's icon and the page flag, then open the bookmark list, go to one bookmark and delete
 * another through its long-press dialog.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.arch.lifecycle.LiveData;
import android.view.View;
import android.widget.TextView;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.ReaderApp;
import com.lorvilin.books.app.android.TestBackend;
import com.lorvilin.books.app.android.data.db.entity.BookmarkView;
import com.lorvilin.books.app.android.ui.library.LibraryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static com.lorvilin.books.app.android.TestBackend.EPUB;
import static com.lorvilin.books.app.android.TestBackend.waitFor;
import static com.lorvilin.books.app.android.ui.reader.ReaderPage.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Bookmarks: the page's bookmark button, and the bookmark list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderPage.RecordingWebView.class)
public class BookmarkListFragmentTest {
    private TestBackend backend;
    private ReaderPage page;
    /**
     * LiveData computes its value only while it has an observer, which is why setUp registers a
     * no-op observer forever.
     */
    private LiveData<List<BookmarkView>> bookmarks;

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
        TestBackend.signIn();
        page = ReaderPage.open(Robolectric.buildActivity(LibraryActivity.class).setup().get());
        bookmarks = ReaderApp.getInstance().getUserDataComponent().annotationRepository().selectBookmarks(EPUB);
        bookmarks.observeForever(list -> { });
    }

    @After
    public void tearDown() {
        // The page is closed before the backend stops.
        page.close();
        backend.stop();
    }

    @Test
    public void bookmarksThePageAndRemovesTheBookmark() throws Exception {
        page.show("2");

        bookmark("When fog rolled in from the sea");
        // The page number is stored as text, so it is compared with "2" rather than with a number.
        assertEquals("2", bookmarks.getValue().get(0).pageNumber);
        waitFor("the bookmark shown", () -> page.fragment().mBookmarkFlag.getVisibility() == View.VISIBLE);
        // The toggle shows the filled glyph on a bookmarked page and the outline glyph otherwise.
        assertEquals(page.reader.getString(R.string.fa_bookmark), ((TextView) page.reader.findViewById(R.id.btnBookmarkToggle)).getText().toString());

        // Clicking the toggle on a bookmarked page removes the bookmark and hides the flag again.
        page.reader.findViewById(R.id.btnBookmarkToggle).performClick();
        waitFor("the bookmark removed", () -> bookmarks.getValue().isEmpty());
        waitFor("the bookmark hidden", () -> page.fragment().mBookmarkFlag.getVisibility() == View.GONE);
        assertEquals(page.reader.getString(R.string.fa_bookmark_o), ((TextView) page.reader.findViewById(R.id.btnBookmarkToggle)).getText().toString());
    }

    @Test
    public void listsBookmarksGoesToOneAndDeletesTheChosenOne() throws Exception {
        page.show("1");
        bookmark("Every evening at dusk");
        page.show("3");
        bookmark("In October the gales arrived.");

        page.reader.findViewById(R.id.btnBookmarks).performClick();
        View list = page.reader.findViewById(R.id.list_bookmarks);
        // Rows are titled "Page N". Both rows are waited for, because the list fills
        // asynchronously.
        waitFor("the bookmark list", () -> withText(list, "Page 1") != null && withText(list, "Page 3") != null);
        // The snippet sits in a sibling view of the row's title, which is found through the
        // title's parent.
        assertEquals("In October the gales arrived.", ((TextView) ((View) withText(list, "Page 3").getParent()).findViewById(R.id.textSnippet)).getText());

        ReaderPage.tap(withText(list, "Page 1"));
        // The first stored bookmark is the one on page 1, and tapping its row navigates to its
        // location.
        assertEquals(bookmarks.getValue().get(0).location, page.wentTo());

        page.show("3");
        ReaderPage.longPress(withText(list, "Page 1"));
        // The first item of the long-press dialog deletes the bookmark, which leaves only the
        // page-3 one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor("the chosen bookmark deleted", () -> bookmarks.getValue().size() == 1);
        assertEquals("3", bookmarks.getValue().get(0).pageNumber);
    }

    /** Taps the bookmark button; the page gives its location and first words. */
    private void bookmark(String snippet) throws Exception {
        // The value is null until the LiveData first delivers, and that counts as zero bookmarks.
        int before = bookmarks.getValue() == null ? 0 : bookmarks.getValue().size();
        // The page's bookmarks arrive from the database on another thread; until then the button may still show the last page's.
        TextView toggle = page.reader.findViewById(R.id.btnBookmarkToggle);
        waitFor("no bookmark shown on this page", () -> page.reader.getString(R.string.fa_bookmark_o).equals(toggle.getText().toString()));
        toggle.performClick();
        // The page number label, with its "Page " prefix removed, selects the location whose idref
        // and cfi are sent back.
        JSONObject at = page.location(page.reader.<TextView>findViewById(R.id.physical_page_number).getText().toString().replace("Page ", ""));
        page.answer(new JSONObject().put("firstVisibleCfi", new JSONObject().put("idref", at.getString("idref")).put("contentCFI", at.getString("cfi")))
                .put("textSnippet", snippet));
        // The wait is for one more bookmark than before, so that an older bookmark does not
        // satisfy it.
        waitFor("the bookmark", () -> bookmarks.getValue() != null && bookmarks.getValue().size() == before + 1);
        // A sync in flight writes back what it sent, so local edits wait for it to end.
        TestBackend.syncNow();
    }
}
