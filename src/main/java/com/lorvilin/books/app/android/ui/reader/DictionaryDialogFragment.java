/*
 * Shows a dictionary lookup in a title-less dialog. The words, culture name and book details
 * arrive in the argument bundle, onStart asks the activity-scoped DictionaryViewModel to look them
 * up, and the LiveData observer registered in onActivityCreated switches the web view, progress
 * view and error text as each model arrives. Injection in onAttach must succeed before
 * onActivityCreated; otherwise viewModelFactory stays null, no view model is created and no lookup
 * runs. layoutWindow resizes the window whenever the content's layout or the configuration
 * changes, capping each side at 80% of the screen. A lookup that returns HTML sets a flag in
 * shared preferences and passes the book details to ReviewRequestDialog.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.ReaderApp;
import com.lorvilin.books.app.android.ui.common.ReviewRequestDialog;
import com.lorvilin.books.app.android.util.Enumerations;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class DictionaryDialogFragment extends DialogFragment {

    /**
     * Argument key for the words to look up; read in onCreateView and passed to lookup on every
     * onStart.
     */
    public static final String LOOKUP_WORDS = "LOOKUP_WORDS";
    /**
     * Argument key for the culture name; a null or empty value becomes "en" inside
     * DictionaryViewModel.lookup.
     */
    public static final String CULTURE_NAME = "CULTURE_NAME";

    /**
     * Set by the book component during onAttach; stays null when no user data or book component
     * exists, which disables the whole lookup flow.
     */
    @Inject
    DictionaryViewModelFactory viewModelFactory;

    /**
     * Bound by ButterKnife.bind in onCreateView; the observer only changes their visibility and
     * content.
     */
    @BindView(R.id.dictionary_web_view) WebView webView;
    @BindView(R.id.progress) View progress;
    @BindView(R.id.error_message) TextView errorMessage;

    /**
     * Obtained through ViewModelProviders with the activity as owner, so it outlives this dialog
     * and is reset by clearState in onDetach.
     */
    private DictionaryViewModel viewModel;
    private String lookupWords;
    private String cultureName;
    /**
     * Record whether layoutWindow has already pinned that side to 80% of the screen, so later
     * unforced passes keep the cap instead of reverting that side to WRAP_CONTENT.
     */
    private boolean hasConstrainedHeight = false;
    private boolean hasConstrainedWidth = false;

    /**
     * Book details read from the arguments and used only when ReviewRequestDialog is shown after a
     * successful lookup.
     */
    private int bookFileVersionId;
    private Enumerations.BookFormatType bookFileFormat;
    private String bookSubjectId;

    /**
     * args must hold LOOKUP_WORDS, CULTURE_NAME and the "bookFileVersionId", "bookFileType" and
     * "bookSubjectId" keys, because onCreateView reads all of them.
     */
    public static DictionaryDialogFragment newInstance(Bundle args) {
        DictionaryDialogFragment fragment = new DictionaryDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before the dialog's content is set, so the title is
        // removed here on the freshly built dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        View view = inflater.inflate(R.layout.fragment_dictionary_dialog, container, false);
        ButterKnife.bind(this, view);
        // getArguments() is assumed non-null, so the fragment has to be built through newInstance
        // or given arguments some other way.
        lookupWords = getArguments().getString(LOOKUP_WORDS);
        cultureName = getArguments().getString(CULTURE_NAME);
        bookFileVersionId = getArguments().getInt("bookFileVersionId");
        // valueOf throws IllegalArgumentException when "bookFileType" does not match a
        // BookFormatType constant name, and NullPointerException when the key is missing.
        bookFileFormat = Enumerations.BookFormatType.valueOf(getArguments().getString("bookFileType"));
        bookSubjectId = getArguments().getString("bookSubjectId");

        // Each layout change of the content re-checks the window size without forcing, so the
        // dialog grows with the loaded HTML until it reaches the 80% cap.
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> layoutWindow(false));
        return view;
    }

    @Override
    public void onAttach(Context context) {
        // Injection is skipped when either component is missing; viewModelFactory then stays null
        // and onActivityCreated returns early.
        if(ReaderApp.getInstance().getUserDataComponent() != null && ReaderApp.getInstance().getUserDataComponent().bookManager().getBookComponent() != null) {
            ReaderApp.getInstance().getUserDataComponent().bookManager().getBookComponent().inject(this);
        }
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(viewModel != null) {
            // Cancels any pending request and posts a fresh model, because the activity-scoped
            // LiveData would otherwise hand its last result to the next dialog that observes it.
            viewModel.clearState();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without injection there is no view model, and onStart skips the lookup as well.
        if(viewModelFactory == null) {
            return;
        }

        final AtomicBoolean dictionaryLookupSuccess = new AtomicBoolean(false);

        // requireNonNull fails fast if the fragment is no longer attached to an activity.
        viewModel = ViewModelProviders.of(Objects.requireNonNull(getActivity()), viewModelFactory).get(DictionaryViewModel.class);
        viewModel.getDictionaryData().observe(this,model -> {
            // While a lookup runs, the web view is INVISIBLE rather than GONE, so it keeps its
            // space; on error it is GONE and the error text takes its place.
            webView.setVisibility( model.lookupInProgress? View.INVISIBLE : (model.hasError()? View.GONE : View.VISIBLE));
            progress.setVisibility(model.lookupInProgress? View.VISIBLE : View.GONE);
            errorMessage.setVisibility(model.hasError() ? View.VISIBLE : View.GONE);

            if(model.hasError()) {
                dictionaryLookupSuccess.set(false);
                // first look at network error, then match error and then the catchall, general error
                if (!model.isOnline) {
                    errorMessage.setText(model.noNetworkError);
                } else if (model.noMatchFound != 0) {
                    // Any {Var:SearchTerm} placeholder in the not-found string is replaced by the
                    // looked-up words, so a lookup of "lexicon" names "lexicon" in the message.
                    String errorMessageText = getString(model.noMatchFound).replace("{Var:SearchTerm}", model.lookupWords);
                    errorMessage.setText(errorMessageText);
                } else if(model.generalError != 0){
                    errorMessage.setText(model.generalError);
                }
            } else if(!model.lookupInProgress && model.noMatchFound == 0 && model.generalError == 0 && model.isOnline
                    && !model.responseHtml.isEmpty()) {
                // remember that a dictionary lookup succeeded
                SharedPreferences prefs = getActivity().getSharedPreferences("GenericPrefs", Context.MODE_PRIVATE);
                // Runs for each delivered model that has non-empty HTML and no error, so the write
                // and the review check can repeat for the same result.
                prefs.edit()
                        .putBoolean("isDictionaryLookup", true)
                        .apply();
                ReviewRequestDialog reviewRequestDialog = new ReviewRequestDialog();
                reviewRequestDialog.validateAndShow(getActivity(), bookFileFormat, bookFileVersionId, bookSubjectId);
            }

            // The HTML is reloaded on every update, including the empty fragment while loading or
            // after an error, which clears any earlier entry; the asset base URL lets the
            // wrapper's relative font and stylesheet paths resolve.
            webView.loadDataWithBaseURL("file:///android_asset/", getHtmlWrappedFragment(model.responseHtml), "text/html", "UTF-8", null);
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if(viewModel != null) {
            // Runs on every start, so returning to the foreground repeats the lookup and replaces
            // the shown result.
            viewModel.lookup(lookupWords, cultureName);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forcing clears both caps and measures again from WRAP_CONTENT, because the screen size
        // behind the 80% limit may have just changed.
        layoutWindow(true);
    }

    /**
     * Limits the window to at most 80% of the screen height and width once its content
     * grows beyond that; otherwise the window wraps its content.
     */
    private void layoutWindow(boolean forceSize) {
        Activity activity = getActivity();
        if(activity == null || getDialog() == null) { return; }

        Window window = getDialog().getWindow();
        if(window == null) { return; }

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

        if(forceSize) {
            hasConstrainedHeight = false;
            hasConstrainedWidth = false;
        }

        int calculatedHeight = forceSize ? WindowManager.LayoutParams.WRAP_CONTENT : window.getDecorView().getHeight();
        int calculatedWidth = forceSize ? WindowManager.LayoutParams.WRAP_CONTENT : window.getDecorView().getWidth();

        // A forced call always applies the layout; WRAP_CONTENT is negative and never passes the
        // test below, so forcing resets both sides to wrap their content.
        boolean layout = forceSize;

        if((calculatedHeight > (0.8 * metrics.heightPixels)) || (calculatedWidth > (0.8 * metrics.widthPixels))) {
            // On a 1000×2000 px screen the limits are 800 and 1600: a 700×1700 decor view gets
            // height 1600 while width, under 800 and not yet capped, stays WRAP_CONTENT; a later
            // pass at 850 wide caps width at 800, and hasConstrainedHeight keeps height at 1600.
            calculatedHeight = hasConstrainedHeight || (calculatedHeight > (0.8 * metrics.heightPixels)) ? (int)(Math.round (0.8 * metrics.heightPixels)) : WindowManager.LayoutParams.WRAP_CONTENT;
            calculatedWidth = hasConstrainedWidth || (calculatedWidth > (0.8 * metrics.widthPixels)) ? (int)(Math.round (0.8 * metrics.widthPixels)) : WindowManager.LayoutParams.WRAP_CONTENT;
            hasConstrainedHeight = calculatedHeight != WindowManager.LayoutParams.WRAP_CONTENT;
            hasConstrainedWidth = calculatedWidth != WindowManager.LayoutParams.WRAP_CONTENT;
            layout = true;
        }

        // When neither side exceeds its limit and the call is not forced, the window is left
        // unchanged, so a capped side stays capped until a forced call.
        if(layout) {
            window.setLayout(calculatedWidth, calculatedHeight);
        }
    }

    /**
     * Builds a full HTML page around responseHtml, which is inserted as is; the font and
     * stylesheet URLs are relative and resolve against the asset base URL given to
     * loadDataWithBaseURL.
     */
    private String getHtmlWrappedFragment(String responseHtml) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge,chrome=1\">"
                + "<style>@font-face { font-family: \"Proxima Nova Regular\"; src: url(fonts/proximanova-regular-webfont.ttf); }</style>"
                + "<link rel=\"stylesheet\" type=\"text/css\" href=\"Kaizen-shared-js/dictionary.min.css\"/></head><body>"
                + responseHtml + "</body></html>";
    }
}
