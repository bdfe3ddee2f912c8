/*
 * Robolectric tests of the sign-in screen, each run against a fresh TestBackend that is created
 * before the test and stopped after it. One test stores a session before the activity is built and
 * expects the activity to hand straight over to the library. The other test drives the form
 * through three attempts: empty fields, a wrong password and then the right one. It then checks
 * what a successful sign-in leaves on the device: a subject id and a per-user device id in the
 * generic preferences, a files directory, and a database named after that subject id.
 */
package com.lorvilin.books.app.android.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.TestBackend;
import com.lorvilin.books.app.android.ui.library.LibraryActivity;
import com.lorvilin.books.app.android.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.lorvilin.books.app.android.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void startWithAStoredSessionOpensTheLibrary() {
        // The session has to be stored before the activity is built, because setup() runs onCreate
        // and the check for a session happens there.
        TestBackend.signIn();

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // getNextStartedActivity consumes the recorded intent, so each started activity can be
        // asserted only once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), next.getComponent().getClassName());
        // With a stored session the sign-in button is not in the view hierarchy, so findViewById
        // returns null.
        assertNull(activity.findViewById(R.id.btnSignIn));
    }

    @Test
    public void signInChecksTheFormAndThePassword() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = activity.findViewById(R.id.input_email);
        EditText password = activity.findViewById(R.id.input_password);
        TextView message = activity.findViewById(R.id.lblLoginMessage);

        email.setText("");
        password.setText("");
        // One click with both fields empty sets errors on both of them, so validation does not
        // stop at the first bad field.
        activity.findViewById(R.id.btnSignIn).performClick();
        assertNotNull(email.getError());
        assertNotNull(password.getError());

        email.setText(TestBackend.EMAIL);
        password.setText("wrong");
        activity.findViewById(R.id.btnSignIn).performClick();
        // The failure arrives asynchronously, so the test polls until the message becomes visible
        // instead of asserting at once.
        waitFor("the failure", () -> message.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(activity).getNextStartedActivity());

        password.setText(TestBackend.PASSWORD);
        activity.findViewById(R.id.btnSignIn).performClick();
        // peek rather than get, so the intent is still there for the assertion below to consume.
        waitFor("the library", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LibraryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = activity.getSharedPreferences(Constants.GENERIC_PREFS, Context.MODE_PRIVATE);
        // The default "" means an empty value is read as "never written".
        String user = prefs.getString("subject_id", "");
        assertNotEquals("", user);
        // The device id key is "device_id" followed by the subject id, so the key for subject
        // "abc" is "device_idabc".
        assertNotEquals("", prefs.getString("device_id" + user, ""));
        assertTrue(new File(activity.getFilesDir(), user).isDirectory());
        // The directory already exists at this point, but the database is created later, so the
        // test waits for it.
        waitFor("the user's database", () -> activity.getDatabasePath(user).exists());
    }
}
