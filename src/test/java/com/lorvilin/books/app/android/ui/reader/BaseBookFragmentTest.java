/*
 * Reader tests built on ReaderTestBase, which supplies the backend, library and page fields used
 * here, with the WebView replaced by ReaderPage's recording shadow. ReaderPage drives the reader:
 * it shows pages, selects text, chooses menu items, answers the page's callbacks with JSON, and
 * reads back the scripts that were sent to the page. The highlight tests create, recolour and
 * delete highlights, and compare the stored annotation with what went to the page. The copy tests
 * first change the copy limits in the licence data through backend.editData and syncNow, then open
 * the copy dialog and check the trimmed text, the limit messages, the clipboard and the daily
 * count the book records.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.ReaderApp;
import com.lorvilin.books.app.android.TestBackend;
import com.lorvilin.books.app.android.data.db.entity.HighlightView;
import com.lorvilin.books.app.android.util.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.lorvilin.books.app.android.TestBackend.EPUB;
import static com.lorvilin.books.app.android.TestBackend.books;
import static com.lorvilin.books.app.android.TestBackend.idle;
import static com.lorvilin.books.app.android.TestBackend.waitFor;
import static com.lorvilin.books.app.android.ui.reader.ReaderPage.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Highlights in the reader's selection and highlight menus, and copying with the book's copy limits. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderPage.RecordingWebView.class)
public class BaseBookFragmentTest extends ReaderTestBase {
    /**
     * Dialog text and clipboard text join their lines with the platform separator, so the expected
     * strings are built with it.
     */
    private static final String NL = System.lineSeparator();

    /**
     * Highlights one phrase in Green and recolours it to Yellow. It then reopens the book and
     * highlights another phrase with the default action, which must pick up Yellow as the last
     * category used.
     */
    @Test
    public void highlightsASelectionInTheChosenCategoryRecoloursItAndKeepsTheCategoryForTheNextOpen() throws Exception {
        page = ReaderPage.open(library);
        page.show("1");

        String id = page.highlightIn("Green", "ninety steps");
        HighlightView green = stored(id);
        assertEquals("Green", green.highlightCategoryName);
        // The value sent at position 3 of addHighlight must equal the colour stored for the
        // highlight's category.
        waitFor("the highlight on the page", () -> page.lastCall("KaizenReadiumHelpers.addHighlight") != null);
        assertEquals(green.colour, page.sent("KaizenReadiumHelpers.addHighlight", 3));

        page.tap(id);
        page.choose(R.id.action_color);
        page.pickCategory("Yellow");
        // The category change reaches the store and the page at different times, so the store and
        // the redraw are each waited for.
        waitFor("the new category", () -> "Yellow".equals(stored(id).highlightCategoryName));
        waitFor("the redrawn highlight", () -> stored(id).colour.equals(page.sent("KaizenReadiumHelpers.addHighlight", 3)));

        page = page.reopen(library);
        page.show("1");
        assertEquals("Yellow", stored(page.highlight("the fishing boats")).highlightCategoryName);
    }

    @Test
    public void deletesAHighlightAndAsksFirstWhenItHasANote() throws Exception {
        page = ReaderPage.open(library);
        page.show("1");
        String plain = page.highlight("ninety steps");
        String noted = page.highlight("the fishing boats");
        // The note is attached through the repository, not through the UI, and the test waits
        // until the stored row reports it.
        ReaderApp.getInstance().getUserDataComponent().annotationRepository().updateNote(noted, "Count them.");
        waitFor("the note", () -> stored(noted).hasNote());

        page.tap(plain);
        page.choose(R.id.action_delete);
        waitFor("the highlight gone", () -> !listed(plain));
        // Removing the highlight sends its annotation id as the first argument to removeHighlight.
        assertEquals(plain, page.sent("ReadiumSDK.reader.plugins.highlights.removeHighlight", 0));

        page.tap(noted);
        page.choose(R.id.action_delete);
        // The warning is a support-library dialog, unlike the copy dialog, so it comes from
        // ShadowDialog rather than ShadowAlertDialog.
        android.support.v7.app.AlertDialog question = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(library.getString(R.string.Book_DeleteNoteWarningMessage), message(question));
        // Declining keeps the highlight. The idle call lets any deletion run before the test
        // checks that the highlight is still listed.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(listed(noted));
        page.tap(noted);
        page.choose(R.id.action_delete);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the noted highlight gone", () -> !listed(noted));
    }

    @Test
    public void copiesASelectionWithItsAttribution() throws Exception {
        page = ReaderPage.open(library);
        page.show("1");

        AlertDialog dialog = copy("Every evening at dusk");
        // The attribution follows the selection after three separators, and its second line begins
        // with a space.
        String attributed = "Every evening at dusk" + NL + NL + NL + "- Mara Ellison. (2021). The Lighthouse Keeper's Year. Digital edition" + NL
                + " Retrieved from the e-book reader";
        assertEquals(attributed, text(dialog, R.id.copyTextET));
        // The 21 characters of "Every evening at dusk" are counted against the daily 2000, which
        // leaves 2000 - 21 = 1979.
        assertEquals("1979 of 2000 characters left today", text(dialog, R.id.copy_dailyLimitTV));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(attributed, clipboard());
        // Only the 21 selected characters are counted, not the attribution that is added to them.
        waitFor("the characters counted", () -> Integer.valueOf(21).equals(books().getDailyCopiedCharacters(EPUB)));
    }

    @Test
    public void eachOverLimitCopyOfTheDayIsCutToTheInstanceLimit() throws Exception {
        // Only the per-copy limit is lowered, from 500 to 40.
        String sentence = openWithLimits("\"CopyCharacterLimit\": 500", "\"CopyCharacterLimit\": 40");

        // The loop runs twice. Each copy is cut to the first 40 characters followed by a blank
        // line, and the daily count grows from 40 to 80.
        for (int copied = 40; copied <= 80; copied += 40) {
            AlertDialog dialog = copy(sentence);
            assertTrue(text(dialog, R.id.copyTextET).startsWith(sentence.substring(0, 40) + NL + NL));
            assertEquals(library.getString(R.string.Book_InstanceCopyLimitExceeded).replace("{Var:InstanceCopyLimit}", "40"), text(dialog, R.id.copy_Message));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The loop variable is copied into a local, because a lambda can only capture
            // effectively final values.
            Integer count = copied;
            waitFor("the characters counted", () -> count.equals(books().getDailyCopiedCharacters(EPUB)));
        }
    }

    @Test
    public void aSelectionOverTheInstanceLimitIsShortenedAndTheDailyLimitCountsDownThenRefusesUntilTheNextDay() throws Exception {
        // The per-copy limit becomes 40 and the daily limit becomes 60.
        String sentence = openWithLimits("\"CopyCharacterLimit\": 500, \"DailyCopyCharacterLimit\": 2000", "\"CopyCharacterLimit\": 40, \"DailyCopyCharacterLimit\": 60");

        AlertDialog first = copy(sentence);
        assertTrue(text(first, R.id.copyTextET).startsWith(sentence.substring(0, 40) + NL));
        assertEquals(library.getString(R.string.Book_InstanceCopyLimitExceeded).replace("{Var:InstanceCopyLimit}", "40"), text(first, R.id.copy_Message));
        // The first copy takes 40 characters, which leaves 60 - 40 = 20 for the day.
        assertEquals("20 of 60 characters left today", text(first, R.id.copy_dailyLimitTV));
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the characters counted", () -> Integer.valueOf(40).equals(books().getDailyCopiedCharacters(EPUB)));

        // The sync is let finish before the next copy changes the count.
        TestBackend.syncNow();
        AlertDialog second = copy(sentence);
        // The second copy is cut to the 20 characters left for the day, not to the per-copy 40, so
        // the total reaches 60 and nothing is left.
        assertTrue(text(second, R.id.copyTextET).startsWith(sentence.substring(0, 20) + NL));
        assertEquals("0 of 60 characters left today", text(second, R.id.copy_dailyLimitTV));
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the characters counted", () -> Integer.valueOf(60).equals(books().getDailyCopiedCharacters(EPUB)));

        // With the daily allowance used up, choosing copy shows the limit-reached message in place
        // of the copy dialog.
        page.select("dusk");
        page.choose(R.id.action_copy);
        page.answer(new JSONObject().put("selectionText", "dusk"));
        assertEquals(library.getString(R.string.Book_DailyCopyLimitReached), message((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()));

        // The day stored for this book's count is set to a past day, so the count starts again.
        // Copying "dusk" then leaves 60 - 4 = 56.
        library.getSharedPreferences(Constants.GENERIC_PREFS, Context.MODE_PRIVATE).edit()
                .putString(Constants.COPIED_CHARACTERS_DAY + EPUB, "2000-01-01").apply();
        assertEquals("56 of 60 characters left today", text(copy("dusk"), R.id.copy_dailyLimitTV));
    }

    @Test
    public void aBookThatAllowsNoCopyingRefuses() throws Exception {
        // A per-copy limit of 0 makes the book refuse copying entirely.
        openWithLimits("\"CopyCharacterLimit\": 500", "\"CopyCharacterLimit\": 0");

        page.select("dusk");
        page.choose(R.id.action_copy);
        page.answer(new JSONObject().put("selectionText", "dusk"));

        assertEquals(library.getString(R.string.Book_CannotCopyMessage), message((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()));
        // No framework AlertDialog is ever created, so the copy dialog never opened.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Changes the licence's copy limits at the stand-in, syncs, opens the book and returns its first sentence. */
    private String openWithLimits(String from, String to) throws Exception {
        // editData replaces the text from with the text to in the licence data. The sync then has
        // to finish before the book opens, so that the book reads the new limits.
        backend.editData(from, to);
        TestBackend.syncNow();
        page = ReaderPage.open(library);
        page.show("1");
        // The sentence is the start of page 1, and it is longer than 40 characters, so the 40- and
        // 20-character cuts in the tests actually apply.
        return "Every evening at dusk, Ansel climbed the ninety steps of the lighthouse";
    }

    /** Selects the text, taps copy in the selection menu and the page gives the selection: the copy dialog opens. */
    private AlertDialog copy(String text) throws Exception {
        // The order matters: the dialog opens only after the page answers with the selection text
        // that the copy action asks for.
        page.select(text);
        page.choose(R.id.action_copy);
        page.answer(new JSONObject().put("selectionText", text));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(Dialog dialog, int id) {
        // The cast to TextView also covers EditText fields such as copyTextET.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the view in which an AlertDialog shows its message.
        return text(dialog, android.R.id.message);
    }

    private String clipboard() {
        // The copied text is read from the first item of the primary clip.
        return ((ClipboardManager) library.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static boolean listed(String id) {
        // A linear scan of the stored highlights, matched by annotation id.
        for (HighlightView highlight : ReaderPage.highlights()) if (highlight.annotationId.equals(id)) return true;
        return false;
    }
}
