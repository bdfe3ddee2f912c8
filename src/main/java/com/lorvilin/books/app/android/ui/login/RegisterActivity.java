/*
 * Shows a registration form and checks its email, password, first name and last name fields
 * locally. Only when all four pass does it send the registration through the user manager's API
 * client. The request runs on an IO thread and its result is handled on the main thread: success
 * shows a message and closes the screen, and failure shows an error toast. The pending request
 * sits in a CompositeDisposable that onDestroy clears, and a checkbox toggles whether the password
 * is masked.
 */
package com.lorvilin.books.app.android.ui.login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.ReaderApp;
import com.lorvilin.books.app.android.util.TexidiumLogger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class RegisterActivity extends AppCompatActivity {
    EditText mInputPassword;
    EditText mInputFirstName;
    EditText mInputLastName;
    EditText mInputEmail;
    AppCompatCheckBox mCBShowPassword;
    ScrollView mRegisterScrollView;

    TexidiumLogger LOG = TexidiumLogger.getInstance();
    /**
     * Holds the in-flight registration call so onDestroy can cancel it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set the start up theme
        this.setTheme(R.style.Theme_AppTheme);

        // The theme set just above has to come before this call and setContentView so the inflated
        // views use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Bind all the views
        ButterKnife.bind(this);

        // mCBShowPassword is only filled in by ButterKnife.bind, so the listener must be attached
        // after it. Checking the box shows the password as plain text and unchecking masks it
        // again.
        mCBShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // set textview text transformation method
                if (isChecked) {
                    mInputPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mInputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }

    /**
     * Only the register button is handled; clicks from any other view id fall through and do
     * nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRegister:
                validateForm();
                break;
        }
    }

    /**
     * Every field is checked even after one fails, so all errors appear at once. The request is
     * sent only when none failed.
     */
    private void validateForm() {
        getSharedPreferences("GenericPrefs", MODE_PRIVATE);
        boolean valid = true;

        String email = mInputEmail.getText().toString().trim();
        if (email.isEmpty() || email.length() < 5 || !email.contains("@") || !email.contains(".")) {
            mInputEmail.setError(getString(R.string.Account_InvalidEmailFormatError));
            valid = false;
        }

        String password = mInputPassword.getText().toString().trim();
        if (password.isEmpty()) {
            mInputPassword.setError(getString(R.string.Account_PasswordRequiredError));
            valid = false;
        } else if (mInputPassword.getText().toString().trim().length() < 8) {
            mInputPassword.setError(getString(R.string.Account_PasswordTooShortError));
            valid = false;
        }

        String firstName = mInputFirstName.getText().toString().trim();
        if (firstName.isEmpty()) {
            mInputFirstName.setError(getString(R.string.Account_FirstNameRequiredError));
            valid = false;
        }

        String lastName = mInputLastName.getText().toString().trim();
        if (lastName.isEmpty()) {
            mInputLastName.setError(getString(R.string.Account_LastNameRequiredError));
            valid = false;
        }

        if (!valid) {
            return;
        }

        LOG.info("Form looks good... send the register request");
        // The call answers with a Response, so a refused registration arrives in the first
        // callback with a non-2xx code.
        disposables.add(ReaderApp.getInstance().getUserManager().getApiClient()
                .registerUser(email, password, firstName, lastName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // An error raised in place of a Response, such as a failed connection, skips
                    // this handler and goes to the second one, which shows the no-network message.
                    if (response.isSuccessful()) {
                        showToast(getString(R.string.Register_SuccessMessage));
                        finish();
                    } else {
                        showToast(getString(R.string.Register_FailedError));
                    }
                }, throwable -> showToast(getString(R.string.Common_NoNetworkConnectionError))));
    }

    @Override
    protected void onDestroy() {
        // Disposes the pending call so neither handler can toast or finish after the activity is
        // destroyed.
        disposables.clear();
        super.onDestroy();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
