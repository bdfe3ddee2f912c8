/*
 * Exercises the library screen against a TestBackend whose data each test edits, either before
 * signing in or between syncs. The areas covered are: sync on open and on demand, the kept view
 * mode, sort and filter, the upgrade prompt, both sign-outs, a user removed by the server, and
 * redeeming a book code. Screen state is read back through small helpers. shown lists the version
 * ids on the cards in order, and drawer and choose pick menu items by their visible text, so no
 * test depends on item positions. Sync and list updates arrive asynchronously, so checks go
 * through waitFor rather than asserting at once.
 */
package com.lorvilin.books.app.android.ui.library;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.ReaderApp;
import com.lorvilin.books.app.android.TestBackend;
import com.lorvilin.books.app.android.ui.login.LoginActivity;
import com.lorvilin.books.app.android.util.ConfigHelpers;
import com.lorvilin.books.app.android.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static com.lorvilin.books.app.android.TestBackend.EPUB;
import static com.lorvilin.books.app.android.TestBackend.PDF;
import static com.lorvilin.books.app.android.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own backend, which tearDown stops. Tests call signIn themselves,
        // after any data edits they need before the first sync.
        backend = new TestBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void syncOnOpenAndOnDemandBringsTheBooksAndShowsItsStatus() throws Exception {
        // The PDF's licence names a book the data lacks, until the sync on demand.
        backend.editData("\"BookFileVersionId\": 102, \"LicenseStatus\"", "\"BookFileVersionId\": 999, \"LicenseStatus\"");
        TestBackend.signIn();
        // A one-slot array lets the lambda hand the activity out, since a lambda cannot assign a
        // local variable of the enclosing method.
        LibraryActivity[] opened = new LibraryActivity[1];
        // The activity is built inside whileHeld, and the syncing text and the visible progress
        // bar are checked there while the sync on open is still under way.
        backend.whileHeld(() -> {
            opened[0] = Robolectric.buildActivity(LibraryActivity.class).setup().get();
            waitFor("syncing", () -> status(opened[0]).equals(opened[0].getString(R.string.Library_Syncing)));
            assertEquals(View.VISIBLE, opened[0].findViewById(R.id.sync_progress_bar).getVisibility());
        });
        LibraryActivity activity = opened[0];
        // Once the status reads finished, the progress bar must be hidden again.
        waitFor("the sync on open", () -> status(activity).equals(activity.getString(R.string.Library_SyncFinished)));
        assertEquals(View.GONE, activity.findViewById(R.id.sync_progress_bar).getVisibility());
        // The list follows the database, which the status line may reach first.
        waitFor("the EPUB", () -> shown(activity).equals(Arrays.asList(EPUB)));

        // Restores version 102 in the PDF's licence, so the sync on demand below adds the PDF as a
        // second card.
        backend.editData("\"BookFileVersionId\": 999,", "\"BookFileVersionId\": 102,");
        drawer(activity, R.string.Library_SyncNow);
        waitFor("the PDF", () -> shown(activity).size() == 2);

        // With the backend stopped, the next sync cannot reach it. The test expects the failed
        // status and a hidden progress bar.
        backend.stop();
        drawer(activity, R.string.Library_SyncNow);
        waitFor("the failure", () -> status(activity).equals(activity.getString(R.string.Library_SyncFailed)));
        assertEquals(View.GONE, activity.findViewById(R.id.sync_progress_bar).getVisibility());
    }

    @Test
    public void viewModeAndSortOrderAreKeptForTheNextStart() throws Exception {
        // The EPUB's licence is the newer one, so Recent lists it first.
        backend.editData("\"2024-01-01T00:00:00Z\", \"LicenseExpiryDateTime\": null", "\"2024-06-01T00:00:00Z\", \"LicenseExpiryDateTime\": null");
        TestBackend.signIn();
        LibraryActivity activity = open();
        // A first start shows the grid, with the EPUB first.
        assertTrue(layout(activity) instanceof GridLayoutManager);
        assertEquals(Arrays.asList(EPUB, PDF), shown(activity));

        drawer(activity, R.string.Library_ShowAsList);
        // The switch is confirmed by both the layout manager and the two cards being laid out
        // again.
        waitFor("the list", () -> !(layout(activity) instanceof GridLayoutManager) && shown(activity).size() == 2);
        // Title order puts the PDF first and author order puts the EPUB first, so each choice can
        // be seen in the order of the cards.
        choose(activity, R.id.sortSelection, R.string.Library_SortByTitle);
        waitFor("title order", () -> shown(activity).equals(Arrays.asList(PDF, EPUB)));
        choose(activity, R.id.sortSelection, R.string.Library_SortByAuthor);
        waitFor("author order", () -> shown(activity).equals(Arrays.asList(EPUB, PDF)));

        // A second activity stands in as the next start. Without any choice being made, it must
        // come up as a list sorted by author.
        LibraryActivity next = open();
        assertFalse(layout(next) instanceof GridLayoutManager);
        assertEquals(next.getString(R.string.Library_SortByAuthor), ((TextView) next.findViewById(R.id.currentSortName)).getText().toString());
        assertEquals(Arrays.asList(EPUB, PDF), shown(next));
    }

    @Test
    public void filtersChooseTheBooksShownAndTheChoiceIsKept() throws Exception {
        // The PDF expires in three days and comes from a second organization.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        // 3 * 86_400_000 ms is 259,200,000 ms, or three days from now. The test expects this date
        // under the expiring-soon filter but not under expired.
        String soon = iso.format(new Date(System.currentTimeMillis() + 3 * 86_400_000L));
        backend.editData("2035-01-01T00:00:00Z", soon);
        // The renamed organization is then offered as its own filter item, picked by name below.
        backend.editData("\"Harbour Town Library\", \"IsTrial\": false\n        }\n      ]", "\"Quayside Schools\", \"IsTrial\": false\n        }\n      ]");
        TestBackend.signIn();
        LibraryActivity activity = open();
        // Only the EPUB is downloaded, so the on-device and in-cloud filters each show a different
        // single book.
        TestBackend.download(activity, EPUB);

        choose(activity, R.id.filterSelection, R.string.Library_FilterOnDeviceShort);
        waitFor("on device", () -> shown(activity).equals(Arrays.asList(EPUB)));
        choose(activity, R.id.filterSelection, R.string.Library_FilterInCloudShort);
        waitFor("in cloud", () -> shown(activity).equals(Arrays.asList(PDF)));
        choose(activity, R.id.filterSelection, R.string.Library_FilterMyBooks);
        waitFor("my books", () -> shown(activity).size() == 2);
        choose(activity, R.id.filterSelection, R.string.Library_FilterExpiringSoonShort);
        waitFor("expiring", () -> shown(activity).equals(Arrays.asList(PDF)));
        choose(activity, R.id.filterSelection, R.string.Library_FilterMyBooks);
        // The organization item is chosen by its text, because it comes from the data rather than
        // a string resource.
        choose(activity, R.id.filterSelection, "Quayside Schools");
        waitFor("one organization", () -> shown(activity).equals(Arrays.asList(PDF)));
        choose(activity, R.id.filterSelection, R.string.Library_AllOrganizations);
        waitFor("all organizations", () -> shown(activity).size() == 2);

        // No book has expired yet, so the expired filter shows the empty-list message and no
        // cards.
        choose(activity, R.id.filterSelection, R.string.Library_FilterExpired);
        waitFor("none expired", () -> activity.findViewById(R.id.lblNoBooksMsg).getVisibility() == View.VISIBLE);
        assertEquals(0, shown(activity).size());
        // Moves the PDF's expiry into the past, so after the sync the expired filter lists it.
        backend.editData(soon, "2020-01-01T00:00:00Z");
        drawer(activity, R.string.Library_SyncNow);
        waitFor("expired", () -> shown(activity).equals(Arrays.asList(PDF)));

        // Built directly rather than through open, which waits for two cards, while the kept
        // expired filter shows only the PDF.
        LibraryActivity next = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        waitFor("the expired book", () -> shown(next).equals(Arrays.asList(PDF)));
        assertEquals(next.getString(R.string.Library_FilterExpired), ((TextView) next.findViewById(R.id.currentFilterName)).getText().toString());
    }

    @Test
    public void anUnsupportedVersionShowsTheUpgradePrompt() throws Exception {
        TestBackend.signIn();
        // Listing the running version as unsupported must bring up the upgrade prompt when the
        // library starts.
        backend.editData("\"UnsupportedAppVersions\": []", "\"UnsupportedAppVersions\": [\"" + ConfigHelpers.getCurrentVersion() + "\"]");

        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        waitFor("the prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.Library_UpgradeRequiredMessage),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());

        ((AlertDialog) prompt).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.idle();
        // The prompt's positive button must start a view intent whose address ends in /upgrade.
        Intent upgrade = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, upgrade.getAction());
        assertTrue(upgrade.getDataString().endsWith("/upgrade"));
    }

    @Test
    public void signOutReturnsToTheSignInScreenAndKeepsTheUsersData() {
        TestBackend.signIn();
        String user = prefs().getString("subject_id", "");
        LibraryActivity activity = open();

        // Plain sign-out finishes the activity and clears the user component, but keeps the
        // database named after subject_id. The sign-in screen then opens with the email filled in.
        drawer(activity, R.string.Library_SignOut);

        assertTrue(activity.isFinishing());
        assertNull(ReaderApp.getInstance().getUserDataComponent());
        assertTrue(activity.getDatabasePath(user).exists());
        Intent next = shadowOf(ReaderApp.getInstance()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(TestBackend.EMAIL, ((EditText) login.findViewById(R.id.input_email)).getText().toString());
    }

    @Test
    public void signOutWithDeleteRemovesTheUsersDataAndFolder() {
        TestBackend.signIn();
        String user = prefs().getString("subject_id", "");
        LibraryActivity activity = open();
        // The download makes sure the user's folder has content before the delete.
        TestBackend.download(activity, EPUB);
        File folder = new File(activity.getFilesDir(), user);
        assertTrue(folder.list().length > 0);

        // The delete variant asks for confirmation first. Afterwards the folder, the database and
        // the device_id entry keyed by the user must all be gone.
        drawer(activity, R.string.Library_SignOutAndDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.idle();

        assertFalse(folder.exists());
        assertFalse(activity.getDatabasePath(user).exists());
        assertEquals("", prefs().getString("device_id" + user, ""));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(ReaderApp.getInstance()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSyncAnswered498DeletesTheUsersDataAndClosesTheLibrary() throws Exception {
        TestBackend.signIn();
        String user = prefs().getString("subject_id", "");
        LibraryActivity activity = open();
        File folder = new File(activity.getFilesDir(), user);
        assertTrue(folder.exists());

        // Marks reader1 as removed in the backend data. The next sync must then delete the user's
        // folder and database, close the library and open the sign-in screen.
        backend.editData("\"Id\": \"reader1\",", "\"Id\": \"reader1\", \"Removed\": true,");
        drawer(activity, R.string.Library_SyncNow);
        waitFor("the sign-out", () -> activity.isFinishing());

        assertFalse(folder.exists());
        assertFalse(activity.getDatabasePath(user).exists());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(ReaderApp.getInstance()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aListedBookCodeBringsItsBookOnceAndIsThenRefused() {
        TestBackend.signIn();
        LibraryActivity activity = open();

        // The first redemption must close the code dialog, add a third card and show a success
        // message with the book title in place of {Var:BookTitle}.
        AlertDialog first = redeem(activity, "TERN-7Q4K");
        waitFor("the redeemed book", () -> shown(activity).size() == 3);
        assertFalse(first.isShowing());
        assertEquals(activity.getString(R.string.Library_RedeemCodeSuccess).replace("{Var:BookTitle}", "Terns on the Breakwater"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Redeeming the same code again must leave the dialog open, with an error on the code
        // field and the code still entered.
        AlertDialog again = redeem(activity, "TERN-7Q4K");
        EditText code = again.findViewById(R.id.input_code);
        waitFor("the refusal", () -> code.getError() != null);
        assertEquals(activity.getString(R.string.Library_RedeemCodeAlreadyRedeemed), code.getError().toString());
        assertTrue(again.isShowing());
        assertEquals("TERN-7Q4K", code.getText().toString());
    }

    /** Opens the drawer's redeem dialog, enters the code and taps OK. */
    private static AlertDialog redeem(LibraryActivity activity, String code) {
        drawer(activity, R.string.Library_RedeemCode);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_code)).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog is returned so the caller can check whether it stays open after OK.
        return dialog;
    }

    private static SharedPreferences prefs() {
        // Tests read subject_id from these preferences after signIn, and the per-user device_id
        // entries are checked here too.
        return ReaderApp.getInstance().getSharedPreferences(Constants.GENERIC_PREFS, Context.MODE_PRIVATE);
    }

    private static LibraryActivity open() {
        // Waits for both the finished status and two cards, so open only suits tests whose data
        // shows both books. The cards can lag behind the status line.
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        waitFor("the sync on open", () -> status(activity).equals(activity.getString(R.string.Library_SyncFinished))
                && shown(activity).size() == 2);
        return activity;
    }

    private static String status(LibraryActivity activity) {
        return ((TextView) activity.findViewById(R.id.lblSyncStatus)).getText().toString();
    }

    private static RecyclerView.LayoutManager layout(LibraryActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.bookRecyclerView)).getLayoutManager();
    }

    /** The BookFileVersionIds of the cards shown, in their order. */
    private static List<Integer> shown(LibraryActivity activity) {
        RecyclerView list = activity.findViewById(R.id.bookRecyclerView);
        List<Integer> ids = new ArrayList<>();
        // Reads only the cards the RecyclerView has laid out. Each card's options button carries
        // its version id as an Integer tag.
        for (int i = 0; i < list.getChildCount(); i++) {
            ids.add((Integer) list.getChildAt(i).findViewById(R.id.imgBookOptions).getTag());
        }
        return ids;
    }

    private static void drawer(LibraryActivity activity, int item) {
        ListView drawer = activity.findViewById(R.id.navDrawerList);
        // The item is found by its label, and the same position is passed as the item id.
        int position = indexOf(drawer, activity.getString(item));
        drawer.performItemClick(null, position, position);
        TestBackend.idle();
    }

    private static void choose(LibraryActivity activity, int selection, int item) {
        // Resolves the string resource and hands over to the text overload.
        choose(activity, selection, activity.getString(item));
    }

    /** Opens the filter or sort choice and picks the item. */
    private static void choose(LibraryActivity activity, int selection, String item) {
        activity.findViewById(selection).performClick();
        // The filter or sort choice opens as an AlertDialog whose list holds the offered items.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int position = indexOf(items, item);
        items.performItemClick(null, position, position);
        TestBackend.idle();
    }

    private static int indexOf(ListView list, String item) {
        for (int i = 0; i < list.getCount(); i++) {
            // Compares each adapter item's toString with the wanted text.
            if (item.equals(list.getItemAtPosition(i).toString())) {
                return i;
            }
        }
        // Failing here names the item that was not found, rather than clicking a wrong position.
        throw new AssertionError(item + " is not offered");
    }
}
