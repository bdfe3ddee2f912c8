/*
 * Decides whether a launch can skip sign-in and otherwise runs the sign-in form. onCreate asks
 * LoginViewModel to restore a session; on success it opens the library and stops before any layout
 * is inflated. Otherwise it builds the form and observes the view model's LiveData, which alone
 * drives the spinner, the button state, the error label and navigation. signIn checks the fields
 * locally and only then hands them to the view model.
 */
package com.lorvilin.books.app.android.ui.login;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvilin.books.app.android.BuildConfig;
import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.ReaderApp;
import com.lorvilin.books.app.android.ui.library.LibraryActivity;
import com.lorvilin.books.app.android.util.TexidiumLogger;

import dagger.android.support.DaggerAppCompatActivity;

import javax.inject.Inject;

/**
 * Launcher. A stored session goes straight to the library; otherwise the sign-in form shows.
 * Logout starts this activity again.
 */
public class LoginActivity extends DaggerAppCompatActivity {
    @Inject ReaderApp application;
    @Inject LoginViewModelFactory viewModelFactory;
    @Inject TexidiumLogger LOG;
    @Inject SharedPreferences sharedPreferences;

    LoginViewModel viewModel;
    EditText mInputEmail;
    EditText mInputPassword;
    TextView mLoginMessage;
    View mSignInButton;
    View mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it is in place before any view is
        // inflated.
        this.setTheme(R.style.Theme_AppTheme);

        // DaggerAppCompatActivity injects the fields here.
        super.onCreate(savedInstanceState);

        // The factory must already be injected, which is why this follows super.onCreate; the
        // provider hands back the same view model after a rotation, so a sign-in in flight
        // survives it.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(LoginViewModel.class);

        // Returning here skips setContentView, so the view fields stay null; this is harmless
        // because no observer or listener is registered on this path.
        if (viewModel.restoreSession()) {
            LOG.info("LoginActivity: session restored, opening the library");
            openLibrary();
            return;
        }

        setContentView(R.layout.activity_login);
        mInputEmail = findViewById(R.id.input_email);
        mInputPassword = findViewById(R.id.input_password);
        mLoginMessage = findViewById(R.id.lblLoginMessage);
        mSignInButton = findViewById(R.id.btnSignIn);
        mProgress = findViewById(R.id.login_progress);

        // On recreation the EditTexts restore what the user typed, and prefilling again would
        // overwrite it.
        if (savedInstanceState == null) {
            mInputEmail.setText(viewModel.getLastSignInEmail());
            mInputPassword.setText(BuildConfig.DEFAULT_PASSWORD);
        }

        mSignInButton.setOnClickListener(v -> signIn());
        findViewById(R.id.btnCreateAccount).setOnClickListener(
                v -> startActivity(new Intent(this, RegisterActivity.class)));

        // LiveData replays its current value to a new observer, so the first call gets the initial
        // model (false, false, 0) and hides both spinner and label; after a rotation mid sign-in
        // it replays inProgress=true and the spinner shows again.
        viewModel.getLoginData().observe(this, model -> {
            mProgress.setVisibility(model.inProgress ? View.VISIBLE : View.GONE);
            mSignInButton.setEnabled(!model.inProgress);

            // failureMessage is a string resource id, with 0 meaning no error; for example, an
            // HTTP 400 from sign-in arrives as Login_SignInFailedError.
            if (model.failureMessage != 0) {
                mLoginMessage.setText(model.failureMessage);
                mLoginMessage.setVisibility(View.VISIBLE);
            } else {
                mLoginMessage.setVisibility(View.GONE);
            }

            if (model.loggedIn) {
                openLibrary();
            }
        });
    }

    /**
     * Both fields are checked before anything is sent, so each empty one shows its error.
     */
    private void signIn() {
        // Only the e-mail is trimmed, so a password of spaces passes the empty check and is sent
        // as typed.
        String email = mInputEmail.getText().toString().trim();
        String password = mInputPassword.getText().toString();
        boolean valid = true;

        if (email.isEmpty()) {
            mInputEmail.setError(getString(R.string.Account_InvalidEmailFormatError));
            valid = false;
        }
        if (password.isEmpty()) {
            mInputPassword.setError(getString(R.string.Account_PasswordRequiredError));
            valid = false;
        }

        if (valid) {
            viewModel.login(email, password);
        }
    }

    private void openLibrary() {
        startActivity(new Intent(this, LibraryActivity.class));
        // Finishing removes this screen from the back stack, so Back from the library does not
        // return to the form.
        finish();
    }
}
