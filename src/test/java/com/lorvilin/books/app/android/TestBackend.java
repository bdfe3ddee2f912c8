package com.lorvilin.books.app.android;

import android.os.Looper;

import com.lorvilin.books.app.android.data.UserManager;
import com.lorvilin.books.backend.BackendStandIn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the backend stand-in on a fresh copy of stubs/sample-data, the app pointed at it
 * through the reader.server.url setting, the sample user's sign-in, and waiting for the app's
 * background work while the main looper runs.
 */
public final class TestBackend {
    public static final String EMAIL = "reader@example.com";
    public static final String PASSWORD = "reader123";

    public final File data;
    private final BackendStandIn server;

    public TestBackend() throws Exception {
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
