/*
 * Robolectric tests of the registration form against a fresh TestBackend for each test. The first
 * test checks the per-field validation messages and shows that an invalid form sends nothing. The
 * second test registers once, and proves the account exists by logging in through the app's user
 * manager. It then shows that registering the same email a second time is refused with a toast,
 * while the form stays open. The helpers fill all four fields and click register, and read a
 * field's error back as a String.
 */
package com.lorvilin.books.app.android.ui.login;

import android.widget.EditText;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.ReaderApp;
import com.lorvilin.books.app.android.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.lorvilin.books.app.android.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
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
    public void invalidFieldsEachShowTheirError() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();

        // All four fields are blank, and after one click each field carries its own message.
        register(activity, "", "", "", "");
        assertEquals(activity.getString(R.string.Account_FirstNameRequiredError), error(activity, R.id.input_first_name));
        assertEquals(activity.getString(R.string.Account_LastNameRequiredError), error(activity, R.id.input_last_name));
        assertEquals(activity.getString(R.string.Account_InvalidEmailFormatError), error(activity, R.id.input_email));
        assertEquals(activity.getString(R.string.Account_PasswordRequiredError), error(activity, R.id.input_password));

        // The names are now filled in, so only the email and password messages are checked. An
        // email without a dotted domain still fails the format check, and the spaced password is
        // reported as too short.
        register(activity, "Nell", "Harper", "nell@example", " seven7 ");
        assertEquals(activity.getString(R.string.Account_InvalidEmailFormatError), error(activity, R.id.input_email));
        assertEquals(activity.getString(R.string.Account_PasswordTooShortError), error(activity, R.id.input_password));
        // Pending tasks are drained first, so that a registration that had started would have had
        // time to toast or to finish the activity. Since neither happened, nothing was sent.
        TestBackend.idle();
        assertNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aValidFormRegistersOnceAndTheNewUserCanSignIn() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register(activity, "Nell", "Harper", "nell@example.com", "harbour-lights");
        // A successful registration finishes the activity and shows the success toast.
        waitFor("the registration", activity::isFinishing);
        assertEquals(activity.getString(R.string.Register_SuccessMessage), ShadowToast.getTextOfLatestToast());

        // blockingGet waits for the login result, which confirms that the backend now holds the
        // new account with that password.
        assertTrue(ReaderApp.getInstance().getUserManager().login("nell@example.com", "harbour-lights").blockingGet());

        // A second activity uses the same email with a different password. The refusal shows the
        // failure toast, and this activity does not finish.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register(again, "Nell", "Harper", "nell@example.com", "another-password");
        // The toast appears asynchronously, so the latest toast's text is compared again on every
        // poll.
        waitFor("the refusal", () -> again.getString(R.string.Register_FailedError).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    /**
     * Each call overwrites the text of all four fields before clicking, so earlier values never
     * carry over.
     */
    private static void register(RegisterActivity activity, String first, String last, String email, String password) {
        ((EditText) activity.findViewById(R.id.input_first_name)).setText(first);
        ((EditText) activity.findViewById(R.id.input_last_name)).setText(last);
        ((EditText) activity.findViewById(R.id.input_email)).setText(email);
        ((EditText) activity.findViewById(R.id.input_password)).setText(password);
        activity.findViewById(R.id.btnRegister).performClick();
    }

    private static String error(RegisterActivity activity, int field) {
        CharSequence error = ((EditText) activity.findViewById(field)).getError();
        // The error is converted to a String, because assertEquals compares it against getString
        // results, and a CharSequence of another class would not be equal.
        return error == null ? null : error.toString();
    }
}
