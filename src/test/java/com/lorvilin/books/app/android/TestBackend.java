package com.lorvilin.books.app.android;

import android.os.Looper;

import android.app.Activity;

import com.lorvilin.books.app.android.data.UserManager;
import com.lorvilin.books.app.android.data.db.LicensedBookRepository;
import com.lorvilin.books.app.android.data.db.entity.LicensedBook;
import com.lorvilin.books.app.android.util.Enumerations;
import com.lorvilin.books.backend.BackendStandIn;
import com.lorvilin.books.host.AndroidKeyStoreStandIn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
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

    public TestBackend() throws Exception {
        AndroidKeyStoreStandIn.install();
        data = Files.createTempDirectory("backend").toFile();
        for (File f : new File("stubs/sample-data").listFiles()) {
            if (f.isFile()) {
                Files.copy(f.toPath(), new File(data, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        server = new BackendStandIn(data, 0);
        System.setProperty("reader.server.url", "http://127.0.0.1:" + server.start() + "/");
    }

    public void stop() {
        server.stop();
    }

    /** Rewrites the data folder's backend.json (the stand-in reads it on every request). */
    public void editData(String from, String to) throws Exception {
        File json = new File(data, "backend.json");
        String text = new String(Files.readAllBytes(json.toPath()), "UTF-8");
        assertTrue("backend.json lacks " + from, text.contains(from));
        Files.write(json.toPath(), text.replace(from, to).getBytes("UTF-8"));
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
