package com.lorvilin.books.app.android.ui.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.ReaderApp;
import com.lorvilin.books.app.android.TestBackend;
import com.lorvilin.books.app.android.data.db.entity.BookmarkView;
import com.lorvilin.books.app.android.data.db.entity.HighlightView;
import com.lorvilin.books.app.android.data.search.model.SearchResult;
import com.lorvilin.books.app.android.ui.custom.PDFViewer;
import com.lorvilin.books.app.android.ui.library.LibraryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.lorvilin.books.app.android.TestBackend.PDF;
import static com.lorvilin.books.app.android.TestBackend.books;
import static com.lorvilin.books.app.android.TestBackend.idle;
import static com.lorvilin.books.app.android.TestBackend.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ReaderPage.RealTabHost.class, ReaderPage.RealTabSpec.class})
public class PDFViewFragmentTest {
    private TestBackend backend;
    // JUnit makes a new instance for each test, so this starts null in every test; open() builds
    // it once and reuses it, so a second open() in one test starts from the same library.
    private LibraryActivity library;

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
        TestBackend.signIn();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Opens the sample PDF from the library (which syncs when it starts). */
    private ReaderFragmentActivity open() {
        if (library == null) library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        return TestBackend.openReader(library, PDF);
    }

    private static PDFViewFragment pdf(ReaderFragmentActivity reader) {
        // The cast holds only because the opened book is the sample PDF.
        return (PDFViewFragment) reader.bookViewFragment;
    }

    @Test
    public void opensAtTheStoredPageAndOffersANewerOneFromAnotherDevice() throws Exception {
        // The library is built first so that its startup sync brings in the book before a local
        // location is stored.
        library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        TestBackend.syncedBook(PDF);
        books().updateReadingLocation(PDF, "{\"Page\":3}");
        waitFor("the stored page", () -> books().getBook(PDF).clientLatestReadingLocation != null);
        // readOnAnotherDevice stamps this location a second after now, so it is newer than the
        // page 3 stored just before.
        TestBackend.readOnAnotherDevice(PDF, "{\"Page\":2}", "Harbour tablet");
        ReaderApp.getInstance().getUserDataComponent().syncClient().sync();
        waitFor("the other device's location", () -> "{\"Page\":2}".equals(books().getBook(PDF).readingLocation));

        ReaderFragmentActivity reader = open();

        // The reader opens at the page stored on this device and asks whether to go to the other
        // device's page; accepting moves it to page 2.
        assertEquals(3, pdf(reader).mPDFView.getCurrentPage());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("Harbour tablet"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, pdf(reader).mPDFView.getCurrentPage());
    }

    @Test
    public void turnsPagesAndChaptersStoresThePageAndKeepsTheViewMode() {
        ReaderFragmentActivity reader = open();
        PDFViewer view = pdf(reader).mPDFView;
        // The first page carries the printed label "i", not a number.
        assertEquals("Page i", ((TextView) reader.findViewById(R.id.physical_page_number)).getText().toString());

        view.gotoNextPage();   // a swipe
        // Advancing the clock 800 ms lets the page turn finish, after which the page is stored as
        // {"Page":2}.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        waitFor("the stored page", () -> "{\"Page\":2}".equals(books().getBook(PDF).clientLatestReadingLocation));

        PopupWindow settings = openSettings(reader);
        settings.getContentView().findViewById(R.id.btnNextChapter).performClick();
        assertEquals(3, view.getCurrentPage());
        settings.getContentView().findViewById(R.id.btnPrevChapter).performClick();
        assertEquals(2, view.getCurrentPage());

        settings.getContentView().findViewById(R.id.btnFitScreen).performClick();
        assertEquals(0, view.getPageViewMode());
        settings.getContentView().findViewById(R.id.btnFitWidth).performClick();
        assertEquals(1, view.getPageViewMode());
        settings.getContentView().findViewById(R.id.btnFontUp).performClick();
        // One step up zooms from 1.0 to 1.05, and one step down comes back to 1.0.
        assertEquals(1.05, view.getZoom(), 0.001);
        settings.getContentView().findViewById(R.id.btnFontDown).performClick();
        assertEquals(1.0, view.getZoom(), 0.001);

        settings.getContentView().findViewById(R.id.pageStyleTurn2Col).performClick();
        assertEquals(3, view.getPagePresentationMode());
        // In two-column mode the view shows pages 1 and 2 together while page 2 is current.
        assertArrayEquals(new int[]{1, 2}, view.getVisiblePages());

        // Reopening in the same test checks that the two-column mode was kept and is marked in the
        // settings.
        ReaderFragmentActivity reopened = open();
        assertEquals(3, pdf(reopened).mPDFView.getPagePresentationMode());
        assertTrue(openSettings(reopened).getContentView().findViewById(R.id.pageStyleTurn2Col).isSelected());
    }

    @Test
    public void contentsComeFromTheOutlineAndPrintedPagesByLabel() {
        ReaderFragmentActivity reader = open();
        PDFViewer view = pdf(reader).mPDFView;

        reader.findViewById(R.id.btnToc).performClick();
        idle();
        View entry = viewWithText(reader.findViewById(R.id.toc_treeView), "Chapter 2: Reading a Tide Table, 2");
        while (!entry.hasOnClickListeners()) entry = (View) entry.getParent();
        entry.performClick();
        idle();
        assertEquals(3, view.getCurrentPage());

        assertTrue(reader.goToPage("i"));
        assertEquals(1, view.getCurrentPage());
        assertTrue(reader.goToPage("3"));
        // Printed labels are one behind the view's page numbers here: "i" is page 1 and "3" is
        // page 4; "9" is no label, so goToPage returns false and the page stays at 4.
        assertEquals(4, view.getCurrentPage());
        assertFalse(reader.goToPage("9"));
        assertEquals(4, view.getCurrentPage());
    }

    @Test
    public void backClosesTheSelectionThenReturnsToThePageBeforeAJumpThenLeavesTheBook() throws Exception {
        ReaderFragmentActivity reader = open();
        PDFViewer view = pdf(reader).mPDFView;
        selectOnPage2(pdf(reader));
        pressBack(reader);
        assertNull(pdf(reader).mActionMode);
        assertFalse(reader.isFinishing());

        // Three seconds let the reader's controls hide before the jump.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));   // the chrome hides
        assertTrue(reader.goToPage("3"));
        assertEquals(4, view.getCurrentPage());

        pressBack(reader);
        // The second back returns from the jump to page 2, where the reader was before it; only
        // the third back leaves the book.
        assertEquals(2, view.getCurrentPage());
        assertFalse(reader.isFinishing());
        pressBack(reader);
        assertTrue(reader.isFinishing());
    }

    @Test
    public void bookmarksThePageListsAndRemovesIt() {
        ReaderFragmentActivity reader = open();
        pdf(reader).mPDFView.gotoNextPage();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        idle();

        reader.findViewById(R.id.btnBookmarkToggle).performClick();
        waitFor("the bookmark", () -> pdf(reader).mBookmarkFlag.getVisibility() == View.VISIBLE);

        reader.findViewById(R.id.btnBookmarks).performClick();
        ListView list = reader.findViewById(R.id.list_bookmarks);
        waitFor("the bookmark listed", () -> viewWithText(list, "Chapter 1: What Moves the Sea") != null);
        pdf(reader).mPDFView.gotoPreviousPage();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        waitFor("no bookmark on page 1", () -> pdf(reader).mBookmarkFlag.getVisibility() == View.GONE);
        int row = 0;
        while (!(list.getAdapter().getItem(row) instanceof BookmarkView)) row++;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        waitFor("the bookmarked page", () -> pdf(reader).mPDFView.getCurrentPage() == 2
                && pdf(reader).mBookmarkFlag.getVisibility() == View.VISIBLE);

        reader.findViewById(R.id.btnBookmarkToggle).performClick();
        waitFor("the removal", () -> pdf(reader).mBookmarkFlag.getVisibility() == View.GONE
                && reader.findViewById(R.id.emptyBookmarks).getVisibility() == View.VISIBLE);
    }

    @Test
    public void highlightsASelectionInTheCurrentCategoryRecoloursNotesAndDeletesIt() throws Exception {
        ReaderFragmentActivity reader = open();
        PDFViewFragment fragment = pdf(reader);
        PDFViewer view = fragment.mPDFView;
        selectOnPage2(fragment);
        // The screen point of the selection's start on page 2, kept so the later taps land on the
        // highlight.
        double[] first = view.convPagePtToScreenPt(75, 693, 2);
        // Ending the selection menu is what creates the highlight, in the current category.
        fragment.mActionMode.finish();   // the selection menu's close button
        idle();
        waitFor("the highlight on the page", () -> fragment.currentHighlights != null && fragment.currentHighlights.size() == 1);
        String id = fragment.currentHighlights.keySet().iterator().next();
        HighlightView highlight = fragment.readerViewModel.getHighlightView(id);
        assertEquals("Tides are the slow", highlight.textSnippet);
        assertEquals(fragment.readerViewModel.getCurrentHighlightCategory().highlightCategoryGuid, highlight.highlightCategoryGuid);
        // Each change starts a sync that writes back what it sent, so the next change waits for it to end.
        TestBackend.settle();
        // The highlight is also written into the PDF page as one annotation; recolouring below
        // must leave it at one.
        assertEquals(1, annotationsOnPage(view, 2));

        tap(view, first);
        // A tap on an existing highlight opens the edit menu, not a new selection.
        assertEquals(ActionModeType.EDIT, fragment.mActionModeCallback.getActionModeType());
        clickAction(fragment, R.id.action_color);
        waitFor("the colours", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog colours = ShadowAlertDialog.getLatestAlertDialog();
        viewWithText(colours.findViewById(R.id.radioGrp), "Green").performClick();
        waitFor("the new colour", () -> "Green".equals(fragment.readerViewModel.getHighlightView(id).highlightCategoryName));
        TestBackend.settle();
        assertEquals(1, annotationsOnPage(view, 2));

        tap(view, first);
        clickAction(fragment, R.id.action_edit);
        idle();
        NoteDialogFragment note = (NoteDialogFragment) reader.getSupportFragmentManager().findFragmentByTag(ReaderFragmentActivity.NOTE_DIALOG_TAG);
        ((TextView) note.getDialog().findViewById(R.id.note_text)).setText("Twice a day");
        note.getDialog().findViewById(R.id.ok_button).performClick();
        waitFor("the note", () -> "Twice a day".equals(fragment.readerViewModel.getHighlightView(id).note));
        // lets the note's sync end first: a sync answered after the deletion brings the highlight back
        TestBackend.settle();

        tap(view, first);
        clickAction(fragment, R.id.action_delete);
        idle();
        // The delete confirmation is a support-library AlertDialog, which is not an
        // android.app.AlertDialog, so it is taken from ShadowDialog.
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(reader.getString(R.string.Book_DeleteNoteWarningMessage),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the removal", () -> fragment.currentHighlights.isEmpty());
        assertEquals(0, annotationsOnPage(view, 2));
    }

    @Test
    public void copiesASelectionCutToTheLimitWithAttribution() throws Exception {
        backend.editData("\"CopyCharacterLimit\": 300", "\"CopyCharacterLimit\": 10");
        ReaderFragmentActivity reader = open();
        selectOnPage2(pdf(reader));

        clickAction(pdf(reader), R.id.action_copy);
        AlertDialog copy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(reader.getString(R.string.Book_InstanceCopyLimitExceeded).replace("{Var:InstanceCopyLimit}", "10"),
                ((TextView) copy.findViewById(R.id.copy_Message)).getText().toString());
        copy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        String copied = clipboard(reader).getPrimaryClip().getItemAt(0).getText().toString();
        // The 18-character selection is cut to its first 10 characters, "Tides are ", followed by
        // a line break and the attribution.
        assertTrue(copied.startsWith("Tides are \n"));
        assertTrue(copied.contains("Tomas Reyes. (2019). A Short Guide to Tides."));
        // The day's count goes up by the 10 characters copied, not by the 18 selected.
        waitFor("the day's count", () -> Integer.valueOf(10).equals(books().getDailyCopiedCharacters(PDF)));
        assertEquals("no highlight from a copy", 0, annotationsOnPage(pdf(reader).mPDFView, 2));
    }

    @Test
    public void searchesTheDocumentAndGoesToAHit() throws Exception {
        ReaderFragmentActivity reader = open();
        PDFViewer view = pdf(reader).mPDFView;

        reader.findViewById(R.id.btnSearch).performClick();
        idle();
        EditText query = reader.findViewById(R.id.editSearch);
        query.setText("moon");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView hits = reader.findViewById(android.R.id.list);
        waitFor("the hits", () -> hits.getAdapter() != null && hits.getAdapter().getCount() == 2);
        // The second hit carries the printed label "2", which is view page 3.
        assertEquals("2", ((SearchResult) hits.getAdapter().getItem(1)).PageLabel);

        hits.performItemClick(hits.getAdapter().getView(1, null, hits), 1, 1);
        waitFor("the hit's page", () -> view.getCurrentPage() == 3);
        // Going to the hit marks it on page 3 as one annotation.
        assertEquals(1, annotationsOnPage(view, 3));
    }

    /** Turns to page 2 and selects its first words, "Tides are the slow". */
    private static void selectOnPage2(PDFViewFragment fragment) throws Exception {
        PDFViewer view = fragment.mPDFView;
        view.gotoNextPage();
        // The page turn needs the clock moved on before the page can be pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        idle();
        // Page points (75, 693) to (150, 693) on page 2 are turned into screen points so the press
        // and drag hit those words.
        longPressAndDrag(view, view.convPagePtToScreenPt(75, 693, 2), view.convPagePtToScreenPt(150, 693, 2));
        assertEquals("Tides are the slow", fragment.currentSelectionText);
    }

    private static ClipboardManager clipboard(Activity activity) {
        return (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private static int annotationsOnPage(PDFViewer view, int page) throws Exception {
        // Counts the annotations in the PDF document itself, using the same page numbers as
        // getCurrentPage.
        return view.getDoc().getPage(page).getNumAnnots();
    }

    private static void clickAction(BaseBookFragment fragment, int item) {
        // Calls the action mode's callback directly with the menu item, as a toolbar click would.
        fragment.mActionModeCallback.onActionItemClicked(fragment.mActionMode, fragment.mActionMode.getMenu().findItem(item));
        idle();
    }

    private static void tap(View view, double[] at) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) at[0], (float) at[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, (float) at[0], (float) at[1], 0));
        // Waiting past the double-tap timeout lets the tap count as a single tap rather than the
        // first half of a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        idle();
    }

    private static void pressBack(Activity activity) {
        // Both down and up are sent, so the activity's back handling sees a whole key press.
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static void longPressAndDrag(View view, double[] from, double[] to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) from[0], (float) from[1], 0));
        // Moving the clock past the long-press timeout while the finger is down turns the press
        // into a long press before the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (float) to[0], (float) to[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, (float) to[0], (float) to[1], 0));
        idle();
    }

    private static PopupWindow openSettings(ReaderFragmentActivity reader) {
        reader.findViewById(R.id.btnSettings).performClick();
        // The settings panel is a PopupWindow, taken as the latest one the application opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    // Depth first in child order; only a TextView whose whole text equals the given text matches,
    // and null means none does.
    private static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
