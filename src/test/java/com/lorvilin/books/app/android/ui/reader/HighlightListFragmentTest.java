/*
 * Robolectric tests of the reader's highlight list, run on a fixed screen size with the recording
 * WebView shadow against a signed-in TestBackend. Highlights are made on pages 1 and 3, which lie
 * in two chapters, and then the list is opened. The first test filters the list through its
 * category and section spinners and goes to a tapped row. The second test hides and shows a
 * category from the options dialog and watches the scripts sent to the page. The third test copies
 * everything and checks the plain-text and HTML clips. The helpers pick a spinner entry by its
 * title and trigger an options menu item directly.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.ReaderApp;
import com.lorvilin.books.app.android.TestBackend;
import com.lorvilin.books.app.android.ui.library.LibraryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Map;

import static com.lorvilin.books.app.android.TestBackend.idle;
import static com.lorvilin.books.app.android.TestBackend.waitFor;
import static com.lorvilin.books.app.android.ui.reader.ReaderPage.stored;
import static com.lorvilin.books.app.android.ui.reader.ReaderPage.tap;
import static com.lorvilin.books.app.android.ui.reader.ReaderPage.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reader's highlight list: sections and category filters, going to a highlight, showing and hiding categories, copying all. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp", shadows = ReaderPage.RecordingWebView.class)
public class HighlightListFragmentTest {
    private static final String NL = System.lineSeparator();
    private TestBackend backend;
    private LibraryActivity library;
    private ReaderPage page;

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
        TestBackend.signIn();
        library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        page = ReaderPage.open(library);
    }

    @After
    public void tearDown() {
        page.close();
        backend.stop();
    }

    @Test
    public void listsHighlightsBySectionAndCategoryAndGoesToOne() throws Exception {
        page.show("1");
        // Plain highlights fall under Blue, as the copied text further down shows, while the
        // second highlight here goes to Green.
        page.highlight("ninety steps");
        page.highlightIn("Green", "the fishing boats");
        page.show("3");
        String breakwater = page.highlight("the breakwater");

        View list = openList("the breakwater");
        assertNotNull(withText(list, "Chapter 1: The Harbour Light"));
        assertNotNull(withText(list, "Chapter 2: Storm Season"));
        assertNotNull(withText(list, "ninety steps"));

        // Filtering on Green hides the Blue highlight and keeps the Green one.
        choose(R.id.spinner_highlights_category, "Green");
        assertNull(withText(list, "ninety steps"));
        assertNotNull(withText(list, "the fishing boats"));
        choose(R.id.spinner_highlights_section, "Chapter 2: Storm Season");
        // Choosing the Chapter 2 section drops the chapter-1 Green highlight.
        assertNull(withText(list, "the fishing boats"));

        tap(withText(list, "the breakwater"));
        // Tapping a row navigates to the stored location of that highlight.
        assertEquals(stored(breakwater).location, page.wentTo());
    }

    @Test
    public void hidesAndShowsTheHighlightsOfACategory() throws Exception {
        page.show("1");
        String green = page.highlightIn("Green", "ninety steps");
        openList("ninety steps");

        option(R.id.action_show_hide_categories);
        // The show/hide dialog is found by its tag, and its decor view is searched for the
        // category rows.
        View categories = ((HighlightsDialogFragment) page.reader.getSupportFragmentManager()
                .findFragmentByTag(ReaderFragmentActivity.HIGHLIGHT_OPTIONS_TAG)).getDialog().getWindow().getDecorView();
        waitFor("the categories", () -> withText(categories, "Green") != null);
        tap(withText(categories, "Green"));
        // Hiding a category sends removeHighlight with the id as the first argument.
        waitFor("the highlight hidden", () -> green.equals(page.sent("ReadiumSDK.reader.plugins.highlights.removeHighlight", 0)));
        // The scripts are counted first, so that the wait accepts only an addHighlight sent after
        // this point, and not the one sent when the highlight was created.
        int sent = page.scripts().size();
        tap(withText(categories, "Green"));
        waitFor("the highlight shown", () -> page.scripts().size() > sent && green.equals(page.sent("KaizenReadiumHelpers.addHighlight", 2)));
    }

    @Test
    public void copiesAllHighlightsAndNotes() throws Exception {
        page.show("1");
        String steps = page.highlight("ninety steps");
        ReaderApp.getInstance().getUserDataComponent().annotationRepository().updateNote(steps, "Count them.");
        page.show("3");
        page.highlight("the breakwater");
        openList("the breakwater");

        option(R.id.action_copy);

        ClipData clip = ((ClipboardManager) library.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        String text = clip.getItemAt(0).getText().toString();
        // Each chapter's block is the heading, a blank line, the category, the text, the note if
        // there is one, and the page. The highlight without a note has no note line.
        assertTrue(text, text.startsWith("Chapter 1: The Harbour Light" + NL + NL + "Blue" + NL + "ninety steps" + NL + "Count them." + NL + "Page 1" + NL + NL
                + NL + "Chapter 2: Storm Season" + NL + NL + "Blue" + NL + "the breakwater" + NL + "Page 3" + NL));
        // The whole text ends with the book's attribution.
        assertTrue(text, text.endsWith("Mara Ellison. (2021). The Lighthouse Keeper's Year. Digital edition" + NL + " Retrieved from the e-book reader"));
        // The HTML clip nests each chapter as h2, each category as h3, and the highlights as list
        // items with the text in italics.
        assertTrue(clip.getItemAt(0).getHtmlText().contains("<h2>Chapter 1: The Harbour Light</h2><div><h3>Blue</h3><ul><li><i>ninety steps</i><br>Count them.<br>"));
    }

    /** Opens the highlight list and waits for the row. */
    private View openList(String row) {
        page.reader.findViewById(R.id.btnHighlights).performClick();
        View list = page.reader.findViewById(R.id.list_highlights);
        // The list fills asynchronously, so the test waits for a known row to appear.
        waitFor("the highlight list", () -> withText(list, row) != null);
        return list;
    }

    /** Chooses the entry of the list's spinner. */
    @SuppressWarnings("unchecked")
    private void choose(int spinnerId, String title) {
        Spinner spinner = page.reader.findViewById(spinnerId);
        // Spinner items are maps, and their visible title is stored under SPINNER_ITEM_TITLE. The
        // idle call lets the selection listener refilter the list. An absent title fails the test.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (title.equals(((Map<String, String>) spinner.getItemAtPosition(i)).get(HighlightListFragment.SPINNER_ITEM_TITLE))) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + title);
    }

    /** Chooses the item of the list's options menu. */
    private void option(int itemId) {
        page.reader.findViewById(R.id.btnOptions).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly with the item found by its id, and the
        // test idles so that the action completes.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }
}
