package com.lorvilin.books.app.android;

import android.os.Looper;

import android.app.Activity;
import android.arch.core.executor.ArchTaskExecutor;
import android.arch.core.executor.DefaultTaskExecutor;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;

import com.downloader.PRDownloader;
import com.lorvilin.books.app.android.data.BookManager;
import com.lorvilin.books.app.android.data.UserManager;
import com.lorvilin.books.app.android.data.db.LicensedBookRepository;
import com.lorvilin.books.app.android.data.db.entity.LicensedBook;
import com.lorvilin.books.app.android.data.network.SyncClient;
import com.lorvilin.books.app.android.ui.reader.ReaderFragmentActivity;
import com.lorvilin.books.app.android.util.Enumerations;
import com.lorvilin.books.app.android.util.TimeUtilities;
import com.lorvilin.books.backend.BackendStandIn;
import com.lorvilin.books.host.AndroidKeyStoreStandIn;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support, in the host's part: the device key store stand-in, the backend stand-in on a fresh copy of stubs/sample-data, the app pointed at it
 * through the reader.server.url setting, the sample user's sign-in, and waiting for the app's
 * background work while the main looper runs.
 */
public final class TestBackend {
    public static final String EMAIL = "reader@example.com";
    public static final String PASSWORD = "reader123";
    /** BookFileVersionIds of the sample EPUB and PDF in stubs/sample-data/backend.json. */
    public static final int EPUB = 101;
    public static final int PDF = 102;

    public final File data;
    private final BackendStandIn server;

    /** The app of the test before; Robolectric makes a new one for each test, but static singletons outlive it. */
    private static ReaderApp earlierApp;
    /** Room's and LiveData's background tasks (the arch IO executor) queued or running, for settle(). */
    private static final AtomicInteger databaseWork = new AtomicInteger();
    private static final DefaultTaskExecutor archTasks = new DefaultTaskExecutor() {
        @Override
        public void executeOnDiskIO(Runnable task) {
            databaseWork.incrementAndGet();
            super.executeOnDiskIO(() -> {
                try {
                    task.run();
                } finally {
                    databaseWork.decrementAndGet();
                }
            });
        }
    };

    public TestBackend() throws Exception {
        this(0);
    }

    /** Port 0 takes a free port. */
    public TestBackend(int port) throws Exception {
        endEarlierTest();
        AndroidKeyStoreStandIn.install();
        data = Files.createTempDirectory("backend").toFile();
        for (File f : new File("stubs/sample-data").listFiles()) {
            if (f.isFile()) {
                Files.copy(f.toPath(), new File(data, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        server = new BackendStandIn(data, port);
        System.setProperty("reader.server.url", "http://127.0.0.1:" + server.start() + "/");
    }

    public void stop() {
        server.stop();
    }

    /**
     * Stops what the test before left running in static singletons: its app's sync and downloads (against its
     * stopped backend), and the receivers its screens and user manager left in the LocalBroadcastManager, which
     * would otherwise hear this test's broadcasts (a finished download starts their syncs) and send theirs here.
     */
    private static void endEarlierTest() throws Exception {
        if (earlierApp != null && earlierApp != ReaderApp.getInstance() && earlierApp.getUserDataComponent() != null) {
            earlierApp.getUserDataComponent().syncClient().onCleared();
            earlierApp.getUserDataComponent().bookManager().onCleared();
        }
        earlierApp = ReaderApp.getInstance();
        PRDownloader.cancelAll();
        java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ArchTaskExecutor.getInstance().setDelegate(archTasks);
    }

    /** Runs the action while the stand-in holds back its answers (it answers one request at a time, under its own lock). */
    public void whileHeld(Runnable action) {
        synchronized (server) {
            action.run();
        }
    }

    /** Rewrites the data folder's backend.json (the stand-in reads it on every request). */
    public void editData(String from, String to) throws Exception {
        File json = new File(data, "backend.json");
        String text = new String(Files.readAllBytes(json.toPath()), "UTF-8");
        assertTrue("backend.json lacks " + from, text.contains(from));
        Files.write(json.toPath(), text.replace(from, to).getBytes("UTF-8"));
    }

    /**
     * Another device of the sample user syncs with the stand-in, sending its reading location of the book (a second
     * after now) unless the location is null; returns the stand-in's answer.
     */
    public static String readOnAnotherDevice(int bookFileVersionId, String location, String deviceName) {
        try {
            JSONArray books = new JSONArray();
            if (location != null) {
                JSONObject readingLocation = new JSONObject().put("ReadingLocation", location).put("DeviceFriendlyName", deviceName)
                        .put("ReadingLocationDateTime", TimeUtilities.getISO8601StringForDate(new Date(System.currentTimeMillis() + 1000)));
                books.put(new JSONObject().put("BookFileVersionId", bookFileVersionId).put("ReadingLocation", readingLocation));
            }
            return syncAs(accessToken(EMAIL, PASSWORD), new JSONObject().put("LicensedBooks", books));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Signs a user in at the stand-in's token endpoint, as another device would, and returns the access token. */
    public static String accessToken(String email, String password) throws Exception {
        return new JSONObject(http(new Request.Builder().url(System.getProperty("reader.server.url") + "identity/connect/token")
                .post(new FormBody.Builder().add("grant_type", "password").add("username", email).add("password", password).build())))
                .getString("access_token");
    }

    /** Sends a sync request to the stand-in with the given token, as another device would, and returns the answer. */
    public static String syncAs(String accessToken, JSONObject request) throws Exception {
        return http(new Request.Builder().url(System.getProperty("reader.server.url") + "api/licensedbooks/sync")
                .header("Authorization", "Bearer " + accessToken)
                .post(RequestBody.create(MediaType.parse("application/json"), request.toString())));
    }

    private static String http(Request.Builder request) throws Exception {
        try (okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute()) {
            assertTrue(response.isSuccessful());
            return response.body().string();
        }
    }

    /** Signs the sample user in through the app's UserManager, as the sign-in screen does. */
    public static void signIn() {
        UserManager userManager = ReaderApp.getInstance().getUserManager();
        assertTrue(userManager.login(EMAIL, PASSWORD).blockingGet());
        idle();
    }

    /** Waits until sync has brought the book into the user's database, and returns it. */
    public static LicensedBook syncedBook(int bookFileVersionId) {
        waitFor("book " + bookFileVersionId + " from sync", () -> books().getBook(bookFileVersionId) != null);
        return books().getBook(bookFileVersionId);
    }

    /** Downloads the book through the app's BookManager and waits until it is on the device. */
    public static LicensedBook download(Activity activity, int bookFileVersionId) {
        ReaderApp.getInstance().getUserDataComponent().bookManager().downloadBook(activity, syncedBook(bookFileVersionId));
        waitFor("download of " + bookFileVersionId, () ->
                books().getBook(bookFileVersionId).localBookStatus == Enumerations.LocalBookStatusType.Downloaded);
        return books().getBook(bookFileVersionId);
    }

    /** Downloads the book, opens it as the library does (canAccessBook, navigateToReader) and returns the started reader. */
    public static ReaderFragmentActivity openReader(Activity from, int bookFileVersionId) {
        LicensedBook book = download(from, bookFileVersionId);
        BookManager bookManager = ReaderApp.getInstance().getUserDataComponent().bookManager();
        assertTrue(bookManager.canAccessBook(from, book));
        bookManager.navigateToReader(from, book);
        Intent started = shadowOf(from).getNextStartedActivity();
        ReaderFragmentActivity reader = Robolectric.buildActivity(ReaderFragmentActivity.class, started).setup().get();
        idle();
        return reader;
    }

    /** Waits for the app to settle (SyncClient drops a sync asked for while one runs), then syncs and waits for that one to settle. */
    public static void syncNow() throws Exception {
        settle();
        ReaderApp.getInstance().getUserDataComponent().syncClient().sync();
        settle();
    }

    /**
     * Runs the main looper until the app is still: the repositories' queued writes are done, Room's and LiveData's
     * background work has reached the main looper, no sync runs (a sync writes back what it sent, so a local edit
     * made meanwhile is lost), and the main looper has run everything, with nothing started since.
     */
    public static void settle() throws Exception {
        SyncClient syncClient = ReaderApp.getInstance().getUserDataComponent().syncClient();
        java.lang.reflect.Field flag = SyncClient.class.getDeclaredField("syncInProgress");
        flag.setAccessible(true);
        AtomicBoolean syncing = (AtomicBoolean) flag.get(syncClient);
        java.lang.reflect.Field field = books().getClass().getDeclaredField("executor");
        field.setAccessible(true);
        Executor writes = (Executor) field.get(books());
        long end = System.currentTimeMillis() + 20_000;
        AtomicBoolean written = null;
        while (true) {
            // Whatever the main looper runs may queue new work, so the writes are checked again after it.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            idle();
            if (busy || syncing.get() || databaseWork.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) {
                written = null;
            } else if (written == null) {
                AtomicBoolean marker = new AtomicBoolean();
                writes.execute(() -> marker.set(true));
                written = marker;
            } else if (written.get()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app to settle");
            }
            Thread.sleep(20);
        }
    }

    /** The library card of the book (the list or grid row that BookAdapter tags with its version id), or null. */
    public static View card(Activity library, int bookFileVersionId) {
        RecyclerView list = library.findViewById(R.id.bookRecyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (Integer.valueOf(bookFileVersionId).equals(card.findViewById(R.id.imgBookOptions).getTag())) {
                return card;
            }
        }
        return null;
    }

    /** Opens the card's options menu and chooses the option (the menu items carry the BookOptionsType values). */
    public static void chooseBookOption(Activity library, int bookFileVersionId, Enumerations.BookOptionsType option) {
        card(library, bookFileVersionId).findViewById(R.id.bookMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(option.getVal()));
        idle();
    }

    public static LicensedBookRepository books() {
        return ReaderApp.getInstance().getUserDataComponent().licensedBookRepository();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
