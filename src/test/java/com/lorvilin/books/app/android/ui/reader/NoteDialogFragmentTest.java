package com.lorvilin.books.app.android.ui.reader;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.TestBackend;
import com.lorvilin.books.app.android.ui.library.LibraryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.lorvilin.books.app.android.TestBackend.idle;
import static com.lorvilin.books.app.android.TestBackend.waitFor;
import static com.lorvilin.books.app.android.ui.reader.ReaderPage.stored;
import static com.lorvilin.books.app.android.ui.reader.ReaderPage.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A note on a highlight: added from the highlight's menu, edited from the highlight list, shown from its margin marker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderPage.RecordingWebView.class)
public class NoteDialogFragmentTest {
    private TestBackend backend;
    private ReaderPage page;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes a free port; the constructor also stops what the test before left in static
        // singletons, so it has to run before signIn.
        backend = new TestBackend();
        TestBackend.signIn();
        page = ReaderPage.open(Robolectric.buildActivity(LibraryActivity.class).setup().get());
    }

    @After
    public void tearDown() {
        page.close();
        backend.stop();
    }

    @Test
    public void addsEditsAndShowsANoteWhoseMarginMarkerOpensIt() throws Exception {
        page.show("1");
        // The returned id is the annotation id that stored(id), tap and marker(id) all look up.
        String id = page.highlight("ninety steps");

        page.tap(id);
        page.choose(R.id.action_edit);
        // A new highlight has no note, so the dialog opens empty.
        assertEquals("", noteText().getText().toString());
        noteText().setText("Count the steps.");
        noteDialog().findViewById(R.id.ok_button).performClick();
        // The note is checked in the database, not in the dialog; waitFor keeps running the main
        // looper until it is saved, for at most 20 seconds.
        waitFor("the note", () -> "Count the steps.".equals(stored(id).note));
        // The note's sync writes back what it sent: the next edit waits for it to end.
        TestBackend.settle();

        page.reader.findViewById(R.id.btnHighlights).performClick();
        View list = page.reader.findViewById(R.id.list_highlights);
        waitFor("the highlight list", () -> withText(list, "ninety steps") != null);
        ReaderPage.longPress(withText(list, "ninety steps"));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The second item of the list's long-press menu reopens the note dialog; the next
        // assertion checks that it shows the saved note.
        shadowOf(menu).clickOnItem(1);
        idle();
        assertEquals("Count the steps.", shownNote());
        noteText().setText("Ninety-one, in fact.");
        noteDialog().findViewById(R.id.ok_button).performClick();
        waitFor("the edited note", () -> "Ninety-one, in fact.".equals(stored(id).note));
        // After OK the dialog fragment is gone from the fragment manager, so noteDialog() must not
        // be called until it is shown again.
        assertNull(noteDialogFragment());
        // The page gets the edited highlight once the database has told the reader; the first note's request is no answer for it.
        TestBackend.settle();

        // The reader asks the page where the note's line is by evaluating
        // getMarginaliaOffsetsAndroid with this annotation id, and the test waits for that script.
        waitFor("the page asked where the note's line is", () -> page.evaluated().contains("getMarginaliaOffsetsAndroid([{AnnotationId:\"" + id + "\"}])"));
        // The answer gives one offset at top 120, left 0, with the page scrolled to 0, which
        // places the marker checked next.
        page.answer(new JSONObject().put("offsets", new JSONArray().put(new JSONObject().put("top", 120).put("left", 0))).put("scrollTop", 0));
        View marker = marker(id);
        assertEquals(View.VISIBLE, marker.getVisibility());
        marker.performClick();
        idle();
        assertEquals("Ninety-one, in fact.", shownNote());
    }

    private NoteDialogFragment noteDialogFragment() {
        // Null while no note dialog is open.
        return (NoteDialogFragment) page.reader.getSupportFragmentManager().findFragmentByTag(ReaderFragmentActivity.NOTE_DIALOG_TAG);
    }

    private View noteDialog() {
        return noteDialogFragment().getView();
    }

    private EditText noteText() {
        return noteDialog().findViewById(R.id.note_text);
    }

    /** The note the dialog shows, without the zero-width space it ends with. */
    private String shownNote() {
        return noteText().getText().toString().replace("\u200B", "");
    }

    /** The note's marker in the reader's margin. */
    private View marker(String annotationId) {
        // Markers are found by their R.id.annotationId tag, not by position, and a missing one
        // fails the test with the id named.
        ViewGroup margin = page.reader.findViewById(R.id.marginalia_content);
        for (int i = 0; i < margin.getChildCount(); i++) {
            if (annotationId.equals(margin.getChildAt(i).getTag(R.id.annotationId))) return margin.getChildAt(i);
        }
        throw new AssertionError("no margin marker for " + annotationId);
    }
}
