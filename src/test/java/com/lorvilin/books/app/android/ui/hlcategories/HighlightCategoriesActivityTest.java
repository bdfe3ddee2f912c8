/*
 * Exercises the highlight category screen and its link to the reader, against a fresh TestBackend
 * for each test. Tests sign in and sync until the expected number of categories arrive, then build
 * HighlightCategoriesActivity. They act through its tab pages, its row clicks and the dialogs
 * found by fragment tag. They check both the laid-out list titles and the category and annotation
 * repositories. A second user is added by editing the backend's data; that user syncs over HTTP
 * with a separate token and shares one category holding one note, and its subscription code lets
 * the signed-in user subscribe. Tests that open the reader keep it in a field so that tearDown
 * closes it before the backend stops.
 */
package com.lorvilin.books.app.android.ui.hlcategories;

import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.ReaderApp;
import com.lorvilin.books.app.android.TestBackend;
import com.lorvilin.books.app.android.data.db.AnnotationRepository;
import com.lorvilin.books.app.android.data.db.HighlightCategoryRepository;
import com.lorvilin.books.app.android.data.db.entity.Annotation;
import com.lorvilin.books.app.android.data.db.entity.HighlightCategory;
import com.lorvilin.books.app.android.data.db.entity.HighlightView;
import com.lorvilin.books.app.android.ui.library.LibraryActivity;
import com.lorvilin.books.app.android.ui.reader.HighlightsDialogFragment;
import com.lorvilin.books.app.android.ui.reader.NoteDialogFragment;
import com.lorvilin.books.app.android.ui.reader.ReaderFragmentActivity;
import com.lorvilin.books.app.android.ui.reader.WebViewFragment;
import com.lorvilin.books.app.android.util.CommonUtilities;
import com.lorvilin.books.app.android.util.Enumerations;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.lorvilin.books.app.android.TestBackend.idle;
import static com.lorvilin.books.app.android.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HighlightCategoriesActivityTest {
    /** A second user who holds the sample EPUB and shares a category with one note on it. */
    private static final String SHARER = "{\"Id\": \"sharer1\", \"Email\": \"sam@example.com\", \"Password\": \"sam12345\","
            + " \"FirstName\": \"Sam\", \"LastName\": \"Sharer\", \"Licences\": [{\"BookFileVersionId\": 101, \"LicenseStatus\": 2,"
            + " \"RightsProfileType\": 1, \"CopyCharacterLimit\": 500, \"IsTrial\": false}]},";
    /**
     * Guid of the shared category: the same value is sent in the sharer's sync requests and looked
     * up in the subscriber's repository.
     */
    private static final String SHARED_GUID = "5a0d3c8e-1f2b-4c6d-9e7f-0a1b2c3d4e5f";
    /**
     * Annotation id of the single note in the shared category.
     */
    private static final String SHARED_NOTE = "6b1e4d9f-2a3c-4d7e-8f90-1a2b3c4d5e6f";

    private TestBackend backend;
    /**
     * Set by shareFromAnotherUser and used by every later sharerSync.
     */
    private String sharerToken;
    /**
     * Non-null only in tests that open the reader, so tearDown knows whether there is one to
     * close.
     */
    private ReaderFragmentActivity reader;

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
    }

    @After
    public void tearDown() {
        if (reader != null) {
            // Closing the book stops the reader's local server.
            Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
            instrumentation.callActivityOnPause(reader);
            instrumentation.callActivityOnStop(reader);
            instrumentation.callActivityOnDestroy(reader);
        }
        backend.stop();
    }

    @Test
    public void theScreenListsMyCategoriesAndMySubscriptions() throws Exception {
        String code = shareFromAnotherUser();
        signInAndSync(3);
        HighlightCategoriesActivity activity = Robolectric.buildActivity(HighlightCategoriesActivity.class).setup().get();
        // blockingGet holds the test thread until the subscribe call has finished on the server.
        activity.apiClient.subscribeToHighlightCategory(code).blockingGet();
        // The subscription reaches the list only through a later sync, so syncUntil keeps syncing
        // instead of only waiting.
        syncUntil("the subscription", () -> titles(activity, 1).size() == 1);

        assertEquals(activity.getString(R.string.Account_HighlightCategoriesHeading), activity.mTabs.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.Account_SubscribedCategoriesHeading), activity.mTabs.getTabAt(1).getText());
        assertEquals(Arrays.asList("Yellow", "Green", "Blue"), titles(activity, 0));
        assertEquals(Arrays.asList("Sam's notes"), titles(activity, 1));
        View subscription = row(activity, 1, "Sam's notes");
        assertEquals("SS", ((TextView) subscription.findViewById(R.id.sharedBadge)).getText().toString());
        assertTrue(((TextView) subscription.findViewById(R.id.sharingStatus)).getText().toString().contains("Sam Sharer"));
    }

    @Test
    public void addACategoryWithAPickedColourThenEditIt() {
        signInAndSync(3);
        HighlightCategoriesActivity activity = Robolectric.buildActivity(HighlightCategoriesActivity.class).setup().get();

        // The floating button on the own-categories tab opens an empty edit dialog.
        page(activity, 0).floatingActionButton.performClick();
        AlertDialog dialog = editDialog(activity);
        EditText name = dialog.findViewById(R.id.input_name);
        // Saving without a name sets an error on the field and leaves the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.Account_HighlightCategoryNameRequiredError), name.getError().toString());
        assertTrue(dialog.isShowing());

        name.setText("Tide notes");
        // pickColour returns whatever the picker actually holds, which may differ from the
        // requested value, so later assertions use that return value.
        int picked = pickColour(activity, dialog, 0x8000897B);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the new category", () -> category("Tide notes") != null);
        HighlightCategory added = category("Tide notes");
        // The stored colour is the picker's value converted by hexToRGBA, so the expected value is
        // computed the same way.
        assertEquals(CommonUtilities.hexToRGBA(picked), added.colour);
        assertFalse(added.isSubscription);
        waitFor("the row", () -> titles(activity, 0).contains("Tide notes"));

        // Clicking a row reopens the edit dialog, filled in from that category.
        row(activity, 0, "Tide notes").performClick();
        dialog = editDialog(activity);
        name = dialog.findViewById(R.id.input_name);
        assertEquals("Tide notes", name.getText().toString());
        name.setText("Harbour notes");
        int repicked = pickColour(activity, dialog, 0x66C62828);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the edit", () -> category("Harbour notes") != null);
        // The same guid under the new name shows the save edited the existing category rather than
        // adding one; the old name is gone as well.
        assertEquals(added.highlightCategoryGuid, category("Harbour notes").highlightCategoryGuid);
        assertEquals(CommonUtilities.hexToRGBA(repicked), category("Harbour notes").colour);
        assertNull(category("Tide notes"));
    }

    @Test
    public void aColourPickedAfterTheScreenIsRecreatedReachesTheRecreatedEditDialog() {
        signInAndSync(3);
        ActivityController<HighlightCategoriesActivity> screen = Robolectric.buildActivity(HighlightCategoriesActivity.class).setup();
        row(screen.get(), 0, "Yellow").performClick();
        // The picker is opened before recreation so that its fragment is restored along with the
        // activity.
        editDialog(screen.get()).findViewById(R.id.btnColor).performClick();
        idle();

        // recreate destroys and rebuilds the activity; the picker and edit dialogs come back as
        // restored fragments, found again by tag.
        HighlightCategoriesActivity activity = screen.recreate().get();
        idle();
        AlertDialog pickerDialog = (AlertDialog) ((ColorPickerDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Colour")).getDialog();
        ColorPicker picker = pickerDialog.findViewById(R.id.picker);
        picker.setColor(0x66C62828);
        pickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The restored edit dialog's swatch must show the picked colour, so the picker's result
        // has to reach the recreated edit fragment rather than the destroyed one.
        assertEquals(picker.getColor(), ((ColorDrawable) editDialog(activity).findViewById(R.id.viewColor).getBackground()).getColor());
    }

    @Test
    public void deleteACategoryWithItsHighlightsButNotTheLastOne() throws Exception {
        // Removing the Blue entry from the backend's default categories leaves two, which matches
        // signInAndSync(2).
        backend.editData(",\n    {\"HighlightCategoryName\": \"Blue\", \"Colour\": \"rgba(33,150,243,0.4)\"}", "");
        signInAndSync(2);
        TestBackend.syncedBook(TestBackend.EPUB);
        HighlightCategory green = category("Green");
        Annotation highlight = new Annotation();
        highlight.annotationId = "3c2b1a09-8765-4321-0fed-cba987654321";
        highlight.bookFileVersionId = TestBackend.EPUB;
        highlight.type = Enumerations.AnnotationType.Highlight;
        highlight.location = "ch1!/4/4/1:0";
        highlight.textSnippet = "The lamp";
        highlight.highlightCategoryGuid = green.highlightCategoryGuid;
        // The Green highlight is inserted straight into the repository so the test can show that
        // deleting Green removes it too.
        annotations().insert(highlight);
        waitFor("the highlight", () -> annotations().selectById(highlight.annotationId) != null);
        HighlightCategoriesActivity activity = Robolectric.buildActivity(HighlightCategoriesActivity.class).setup().get();

        row(activity, 0, "Green").performClick();
        // Delete asks for confirmation in a second dialog, which idle brings up as the latest one.
        editDialog(activity).findViewById(R.id.btnDelete).performClick();
        idle();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the category and its highlight must be gone before the list is checked.
        waitFor("the deletion", () -> categories().selectCategoryByGuid(green.highlightCategoryGuid) == null
                && annotations().selectById(highlight.annotationId) == null);
        // Only Yellow is left now, so the next delete is the last-category case.
        waitFor("the row to go", () -> titles(activity, 0).equals(Arrays.asList("Yellow")));

        row(activity, 0, "Yellow").performClick();
        editDialog(activity).findViewById(R.id.btnDelete).performClick();
        idle();
        // Deleting the only own category shows a message instead of a confirmation; its positive
        // button just dismisses it, and Yellow survives.
        assertEquals(activity.getString(R.string.Account_CannotDeleteLastCategoryMessage), message(latestDialog()));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(category("Yellow"));
    }

    @Test
    public void shareACategoryThenStopSharing() {
        signInAndSync(3);
        HighlightCategoriesActivity activity = Robolectric.buildActivity(HighlightCategoriesActivity.class).setup().get();

        row(activity, 0, "Yellow").performClick();
        AlertDialog dialog = editDialog(activity);
        ((SwitchCompat) dialog.findViewById(R.id.shareSwitch)).setChecked(true);
        // Saving with the switch on requests a share code from the server; the code reaches the
        // repository later, so it is polled.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the code from the server", () -> category("Yellow").subscriptionCode != null);
        String code = category("Yellow").subscriptionCode;
        // The row's sharing status text ends with the code once the list has refreshed.
        waitFor("the code in the list", () -> ((TextView) row(activity, 0, "Yellow").findViewById(R.id.sharingStatus))
                .getText().toString().endsWith(code));

        row(activity, 0, "Yellow").performClick();
        dialog = editDialog(activity);
        assertEquals(code, ((TextView) dialog.findViewById(R.id.sharedCode)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.shareView).getVisibility());
        // Copy puts the code on the system clipboard as the first item of the primary clip.
        dialog.findViewById(R.id.btnCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ((SwitchCompat) dialog.findViewById(R.id.shareSwitch)).setChecked(false);
        // Saving with the switch off first shows a stop-sharing confirmation.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog confirmation = latestDialog();
        assertEquals(activity.getString(R.string.Account_StopSharingConfirmMessage), message(confirmation));
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, sharing ends once the server has answered: the status goes back to
        // NotShared, the sync status to Unmodified, and the code is cleared.
        waitFor("sharing to stop", () -> category("Yellow").sharingStatus == Enumerations.SharingStatus.NotShared
                && category("Yellow").syncStatus == Enumerations.SyncStatusType.Unmodified);
        assertNull(category("Yellow").subscriptionCode);
        // The edit dialog closes once the stop is confirmed.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void subscribeWithAnotherUsersCode() throws Exception {
        String code = shareFromAnotherUser();
        signInAndSync(3);
        HighlightCategoriesActivity activity = Robolectric.buildActivity(HighlightCategoriesActivity.class).setup().get();
        // Page 1 is the subscriptions tab; subscribeDialog uses that tab's floating button.
        activity.mPager.setCurrentItem(1);
        idle();

        // An unknown code puts a not-found error on the input and leaves the dialog open.
        AlertDialog dialog = subscribeDialog(activity, "NOSUCHCODE");
        EditText input = dialog.findViewById(R.id.input_code);
        waitFor("the not-found message", () -> input.getError() != null);
        assertEquals(activity.getString(R.string.Account_SubscriptionCodeNotFoundMessage), input.getError().toString());
        assertTrue(dialog.isShowing());

        // Clearing the earlier error keeps it from being read as an outcome of the retry.
        input.setError(null);
        input.setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the dialog to close", () -> !dialog.isShowing());
        // Subscribing brings the shared note in as a highlight view, polled by its annotation id.
        waitFor("the shared note", () -> annotations().selectHighlightView(SHARED_NOTE) != null);
        HighlightCategory subscription = categories().selectCategoryByGuid(SHARED_GUID);
        assertTrue(subscription.isSubscription);
        assertEquals(Enumerations.SubscriptionStatus.Active, subscription.subscriptionStatus);
        assertTrue(annotations().selectHighlightView(SHARED_NOTE).isSubscription);
        waitFor("the row", () -> titles(activity, 1).equals(Arrays.asList("Sam's notes")));

        // A second subscribe with the same code is refused with the already-subscribed error.
        AlertDialog again = subscribeDialog(activity, code);
        EditText repeated = again.findViewById(R.id.input_code);
        waitFor("the already-subscribed message", () -> repeated.getError() != null);
        assertEquals(activity.getString(R.string.Account_SubscriptionCodeAlreadySubscribedMessage), repeated.getError().toString());

        // The shared note shows on the page (its category is visible), is listed in the reader with its sharer
        // and opens read-only.
        assertTrue(annotations().selectHighlightView(SHARED_NOTE).isVisible);
        // Stored in the field so tearDown closes the reader.
        reader = TestBackend.openReader(Robolectric.buildActivity(LibraryActivity.class).setup().get(), TestBackend.EPUB);
        reader.findViewById(R.id.btnHighlights).performClick();
        idle();
        ListView list = reader.findViewById(R.id.list_highlights);
        // The reader's highlight list fills after the click, so the position of the shared note is
        // polled.
        waitFor("the shared note in the reader's list", () -> sharedNoteIn(list) >= 0);
        // getView builds the row straight from the adapter, without laying out the ListView.
        View row = list.getAdapter().getView(sharedNoteIn(list), null, list);
        assertEquals("SS", ((TextView) row.findViewById(R.id.sharedUserToken)).getText().toString());
        row.findViewById(R.id.notesIcon).performClick();
        idle();
        DialogFragment note = (DialogFragment) reader.getSupportFragmentManager().findFragmentByTag(ReaderFragmentActivity.NOTE_DIALOG_TAG);
        assertTrue(note.getArguments().getBoolean(NoteDialogFragment.READ_ONLY));
        // A null key listener means the note text cannot be edited.
        assertNull(((EditText) note.getDialog().findViewById(R.id.note_text)).getKeyListener());
    }

    @Test
    public void aRescindedSubscriptionLosesItsNotesAndCanBeRemovedBesideASoleOwnCategory() throws Exception {
        // Removing Green and Blue leaves Yellow as the only own category.
        backend.editData(",\n    {\"HighlightCategoryName\": \"Green\", \"Colour\": \"rgba(76,175,80,0.4)\"},\n"
                + "    {\"HighlightCategoryName\": \"Blue\", \"Colour\": \"rgba(33,150,243,0.4)\"}", "");
        String code = shareFromAnotherUser();
        signInAndSync(1);
        HighlightCategoriesActivity activity = Robolectric.buildActivity(HighlightCategoriesActivity.class).setup().get();
        activity.apiClient.subscribeToHighlightCategory(code).blockingGet();
        syncUntil("the shared note", () -> annotations().selectById(SHARED_NOTE) != null);

        // The sharer syncs again with sharing off and no notes, which rescinds the subscription.
        sharerSync(Enumerations.SharingStatus.NotShared, new JSONArray());
        syncUntil("the rescinded subscription", () -> categories().selectCategoryByGuid(SHARED_GUID).subscriptionStatus
                == Enumerations.SubscriptionStatus.Rescinded);
        // A rescinded subscription loses its notes on the subscriber's side.
        assertNull(annotations().selectById(SHARED_NOTE));
        waitFor("the rescinded row", () -> ((TextView) row(activity, 1, "Sam's notes").findViewById(R.id.sharingStatus)).getText()
                .toString().equals(activity.getString(R.string.Account_RescindedCategory)));

        row(activity, 1, "Sam's notes").performClick();
        editDialog(activity).findViewById(R.id.btnDelete).performClick();
        idle();
        // Although Yellow is the only own category, a rescinded subscription gets the normal
        // delete confirmation rather than the last-category message.
        assertEquals(activity.getString(R.string.Account_DeleteCategoryConfirmMessage), message(latestDialog()));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the subscription to go", () -> categories().selectCategoryByGuid(SHARED_GUID) == null);
        assertNotNull(category("Yellow"));
    }

    @Test
    public void theReadersHighlightOptionsOpenTheScreenAndTheReaderRedrawsOnReturn() {
        signInAndSync(3);
        reader = TestBackend.openReader(Robolectric.buildActivity(LibraryActivity.class).setup().get(), TestBackend.EPUB);
        // The highlight options dialog is shown directly, without making a selection in the book.
        HighlightsDialogFragment options = HighlightsDialogFragment.newInstance();
        options.show(reader.getSupportFragmentManager(), "options");
        idle();

        options.getView().findViewById(R.id.btnSettings).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(HighlightCategoriesActivity.class.getName(), started.intent.getComponent().getClassName());
        // Only the low 16 bits are compared, because the support library packs the fragment's
        // index into the upper bits of a request made from a fragment.
        assertEquals(HighlightsDialogFragment.COLOUR_REQUEST_CODE, started.requestCode & 0xffff);
        // Built from the started intent, so the screen sees the extras the reader passed.
        HighlightCategoriesActivity screen = Robolectric.buildActivity(HighlightCategoriesActivity.class, started.intent).setup().get();
        // Pressing home finishes the screen; its result code and intent are then read from its
        // shadow.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());

        WebViewFragment book = (WebViewFragment) reader.getSupportFragmentManager().findFragmentById(R.id.book_content);
        // Before the result arrives, the book's web view has not been told to reset its
        // highlights.
        assertFalse(shadowOf(book.mWebview).getLastLoadedUrl().contains("KaizenReadiumHelpers.resetHighlights();"));
        // receiveResult hands the screen's result back to the reader, as onActivityResult would.
        shadowOf(reader).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(shadowOf(book.mWebview).getLastLoadedUrl().contains("KaizenReadiumHelpers.resetHighlights();"));
    }

    //region the screen
    private static HighlightCategoriesEditFragment page(HighlightCategoriesActivity activity, int tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Tab 1 maps to the page whose isForSubscriptions is true; any other tab number maps
            // to the own-categories page.
            if (f instanceof HighlightCategoriesEditFragment && ((HighlightCategoriesEditFragment) f).isForSubscriptions == (tab == 1)) {
                return (HighlightCategoriesEditFragment) f;
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    private static List<String> titles(HighlightCategoriesActivity activity, int tab) {
        RecyclerView list = page(activity, tab).highlightCategoryList;
        // RecyclerView creates its child rows only during layout, so the list is measured and laid
        // out in a fixed 1000 by 4000 area first; any row placed beyond 4000 pixels would be
        // missing from the titles.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.lblTitle)).getText().toString());
        }
        return titles;
    }

    private static View row(HighlightCategoriesActivity activity, int tab, String title) {
        // The child index equals the title index, because titles has just laid out this same list.
        int i = titles(activity, tab).indexOf(title);
        assertTrue("no row " + title, i >= 0);
        return page(activity, tab).highlightCategoryList.getChildAt(i);
    }

    private static AlertDialog editDialog(HighlightCategoriesActivity activity) {
        // Idles first so that a dialog fragment which was just requested is showing; it is then
        // found by the tag EditHighlightCat.
        idle();
        return (AlertDialog) ((HighlightEditCatDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("EditHighlightCat")).getDialog();
    }

    /** Opens the colour picker from the edit dialog, sets the colour and confirms; returns the picker's colour. */
    private static int pickColour(HighlightCategoriesActivity activity, AlertDialog editDialog, int colour) {
        editDialog.findViewById(R.id.btnColor).performClick();
        idle();
        AlertDialog pickerDialog = (AlertDialog) ((ColorPickerDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Colour")).getDialog();
        ColorPicker picker = pickerDialog.findViewById(R.id.picker);
        picker.setColor(colour);
        // The value is read back from the picker because the picker may adjust the requested
        // colour.
        int picked = picker.getColor();
        // Fails when the picker still holds this value after setColor, so a colour that did not
        // take is caught.
        assertNotEquals(0x33FFFF00, picked);
        pickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return picked;
    }

    private static AlertDialog subscribeDialog(HighlightCategoriesActivity activity, String code) {
        // Does not wait after pressing positive; the caller polls for an input error or for the
        // dialog to close.
        page(activity, 1).floatingActionButton.performClick();
        idle();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.input_code)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private static int sharedNoteIn(ListView list) {
        // The adapter may still be null while the test polls, so it is checked on every step; -1
        // means the note is not listed yet.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof HighlightView && SHARED_NOTE.equals(((HighlightView) item).annotationId)) {
                return i;
            }
        }
        return -1;
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
    //endregion

    //region the app's data
    private static void signInAndSync(int categoryCount) {
        TestBackend.signIn();
        // Waits until the repository holds exactly categoryCount categories, which lets tests that
        // edited the backend's categories pass the count they expect.
        syncUntil("categories from sync", () -> categories().getAll(false).size() == categoryCount);
    }

    /** Syncs until the condition holds: the app drops a sync asked for while another runs. */
    private static void syncUntil(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            // Each poll starts a new sync before testing the condition, so a sync that was dropped
            // is retried on the next poll.
            ReaderApp.getInstance().getUserDataComponent().syncClient().sync();
            return condition.getAsBoolean();
        });
    }

    private static HighlightCategoryRepository categories() {
        return ReaderApp.getInstance().getUserDataComponent().highlightCategoryRepository();
    }

    private static AnnotationRepository annotations() {
        return ReaderApp.getInstance().getUserDataComponent().annotationRepository();
    }

    private static HighlightCategory category(String name) {
        // Returns the first category with exactly this name, or null when none matches.
        for (HighlightCategory c : categories().getAll(false)) {
            if (name.equals(c.highlightCategoryName)) {
                return c;
            }
        }
        return null;
    }
    //endregion

    //region the other user, straight through the stand-in's HTTP API
    /** Adds the second user, who syncs a shared category holding one note on the EPUB; returns its subscription code. */
    private String shareFromAnotherUser() throws Exception {
        // Text replacement puts the second user at the front of the backend's user list.
        backend.editData("\"Users\": [", "\"Users\": [" + SHARER);
        // Signs in as the second user directly, to get the token that sharerSync uses.
        sharerToken = TestBackend.accessToken("sam@example.com", "sam12345");
        JSONObject note = new JSONObject().put("AnnotationId", SHARED_NOTE).put("SyncStatus", 1).put("AnnotationDetail", new JSONObject()
                .put("AnnotationType", 2).put("BookFileVersionId", TestBackend.EPUB).put("ClientModifiedDateTime", "2024-05-01T10:00:00Z")
                .put("Location", "ch1!/4/4/1:0").put("Note", "Mind the tide").put("TextSnippet", "The lamp").put("SectionTitle", "Chapter 1")
                .put("SectionIndex", 0).put("PageNumber", "1").put("HighlightCategoryGuid", SHARED_GUID));
        // The sharer's sync response lists the categories with their server details; the shared
        // one's detail carries the subscription code.
        JSONObject response = sharerSync(Enumerations.SharingStatus.Shared, new JSONArray().put(note));
        JSONArray categories = response.getJSONArray("HighlightCategories");
        for (int i = 0; i < categories.length(); i++) {
            if (SHARED_GUID.equals(categories.getJSONObject(i).getString("HighlightCategoryGuid"))) {
                return categories.getJSONObject(i).getJSONObject("HighlightCategoryDetail").getString("SubscriptionCode");
            }
        }
        throw new AssertionError("no shared category in " + response);
    }

    private JSONObject sharerSync(Enumerations.SharingStatus sharing, JSONArray notes) throws Exception {
        // The same guid, name, colour and sequence are sent on every call, so a later call changes
        // only the sharing status and the notes.
        JSONObject category = new JSONObject().put("HighlightCategoryGuid", SHARED_GUID).put("SyncStatus", 2)
                .put("HighlightCategoryDetail", new JSONObject().put("Colour", "rgba(244,67,54,0.4)")
                        .put("HighlightCategoryName", "Sam's notes").put("DisplaySequence", 40).put("SharingStatus", sharing.getVal()));
        JSONObject request = new JSONObject().put("HighlightCategories", new JSONArray().put(category)).put("Annotations", notes);
        // syncAs posts the request with the sharer's token; its response text is parsed as JSON
        // here.
        return new JSONObject(TestBackend.syncAs(sharerToken, request));
    }

    //endregion
}
