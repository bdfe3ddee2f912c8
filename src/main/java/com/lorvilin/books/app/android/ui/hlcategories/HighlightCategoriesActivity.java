/*
 * Hosts two tabs on one ViewPager, one for the user's own highlight categories and one for
 * subscribed ones, and styles the toolbar and tab strip. The add button's action depends on the
 * current page: page 0 opens the category edit dialog, and any other page opens a dialog that
 * subscribes by code through the API client and then triggers a sync. The list fragments call
 * showAddHighlightCat to edit an existing category. Subscribe requests are held in one
 * CompositeDisposable, which is disposed in onDestroy.
 */
package com.lorvilin.books.app.android.ui.hlcategories;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.data.db.entity.HighlightCategory;
import com.lorvilin.books.app.android.data.network.SyncClient;
import com.lorvilin.books.app.android.data.network.TexidiumApiClient;
import com.lorvilin.books.app.android.util.FontManager;
import com.lorvilin.books.app.android.util.TexidiumLogger;
import com.lorvilin.books.app.android.util.TextDrawable;

import dagger.android.support.DaggerAppCompatActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import retrofit2.HttpException;

public class HighlightCategoriesActivity extends DaggerAppCompatActivity
{
    /**
     * Holds every request started by showAddHighlightSub so that onDestroy can cancel them
     * together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Inject TexidiumApiClient apiClient;
    @Inject SyncClient syncClient;
    @Inject TexidiumLogger LOG;

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.highlight_pager) ViewPager mPager;
    @BindView(R.id.sliding_tabs) TabLayout mTabs;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before any view is inflated so that the layout below uses it.
        setTheme(R.style.Theme_AppTheme);

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_highlight_categories);
        // Fills toolbar, mPager and mTabs, which are null until this call; setSupportActionBar
        // needs the toolbar.
        ButterKnife.bind(this);
        this.setSupportActionBar(this.toolbar);

        // The first title belongs to page 0, which onClick treats as the page for the user's own
        // categories.
        String[] tabTitles = new String[]
                {
                        this.getString(R.string.Account_HighlightCategoriesHeading),
                        this.getString(R.string.Account_SubscribedCategoriesHeading)
                };

        // Initialize the ViewPager and set an adapter
        HighlightSettingsAdapter adapter = new HighlightSettingsAdapter(this.getSupportFragmentManager(), tabTitles);
        this.mPager.setAdapter(adapter);

        // The tabs are built from the pager's adapter, so the adapter must be set first.
        this.mTabs.setupWithViewPager(this.mPager);
        Typeface iconFont = FontManager.getTypeface(this.getApplicationContext(), "fonts/proximanova-regular-webfont.ttf");
        FontManager.markAsIconContainer(this.findViewById(R.id.sliding_tabs), iconFont);

        this.mTabs.setSelectedTabIndicatorColor(Color.WHITE);
        // The indicator is 2 dp, converted to pixels: at a density of 3.0 that is 6 px.
        this.mTabs.setSelectedTabIndicatorHeight((int) (2 * this.getResources().getDisplayMetrics().density));

        ActionBar actionBar = this.getSupportActionBar();

        // getSupportActionBar can return null, in which case all bar setup is skipped.
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0);

            TextDrawable textDrawable = new TextDrawable(this, R.string.fa_arrow_left);
            actionBar.setHomeAsUpIndicator(textDrawable);

            // The custom title layout replaces the built-in title, so the activity title is copied
            // into its actionTitle view.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                    | ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar);
            actionBar.setDisplayShowTitleEnabled(false);

            TextView titleText = actionBar.getCustomView().findViewById(R.id.actionTitle);
            titleText.setText(this.getTitle());
        }

        // Because the result is set at creation, the caller receives it however the activity
        // finishes, including through the up arrow.
        this.setResult(32);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Disposing cancels any subscribe request still running, so its callbacks do not touch
        // dialogs of a destroyed activity.
        this.disposables.dispose();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();

        switch (itemId)
        {
            // The up arrow just closes this screen.
            case android.R.id.home:
                this.finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only the add button is handled here; the current page decides between a new category and a
     * new subscription.
     */
    public void onClick(View source)
    {
        if (source.getId() == R.id.add_button)
            if (this.mPager.getCurrentItem() == 0)
                showAddHighlightCat(null);
            else
                showAddHighlightSub();
    }

    /**
     * With a category, its GUID is passed under "HighlightCategoryGuid"; with null, as from the
     * add button, newInstance receives no arguments.
     */
    public void showAddHighlightCat(HighlightCategory hlCategory)
    {
        Bundle parameters = null;

        if (hlCategory != null)
        {
            parameters = new Bundle();
        }

        if (parameters != null)
            parameters.putString("HighlightCategoryGuid", hlCategory.highlightCategoryGuid);

        // "EditHighlightCat" is the tag under which the dialog is added to the fragment manager.
        HighlightEditCatDialogFragment.newInstance(parameters).show(this.getSupportFragmentManager(), "EditHighlightCat");
    }


    /**
     * The user enters a code: empty input shows an error and keeps the dialog open; otherwise a
     * request runs behind a progress dialog, success triggers a sync and closes the dialog, and
     * failure shows a message on the field.
     */
    public void showAddHighlightSub()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.subscibe_dialog, null);

        builder.setTitle(R.string.Account_AddSubscription);
        builder.setView(view);

        builder.setPositiveButton(R.string.Common_OK, (dialog, whichButton) ->
        {
            // We'll override this later to prevent the dialog dismissing
        });

        builder.setNegativeButton(R.string.Common_Cancel, null);

        AlertDialog dialog = builder.create();
        // getButton returns a button only after the dialog has been shown, so the listener is
        // replaced after show.
        dialog.show();

        AppCompatEditText mHighCatCode = view.findViewById(R.id.input_code);

        Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // This listener replaces the dialog's own handling of the button, so the dialog closes
        // only where dismiss is called below.
        okButton.setOnClickListener((v) ->
        {
            if (mHighCatCode.getText().toString().isEmpty())
            {
                mHighCatCode.setError(HighlightCategoriesActivity.this.getString(R.string.Account_SubscriptionEnterValidSubscriptionMessage));
            }
            else
            {
                // Each request gets its own progress dialog, shown on subscribe and dismissed
                // after either success or error.
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(HighlightCategoriesActivity.this.getString(R.string.Account_RequestingCategorySubscription));

                // The request runs on the io scheduler and its results arrive on the main thread,
                // where views and dialogs are touched.
                this.disposables.add(this.apiClient.subscribeToHighlightCategory(mHighCatCode.getText().toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(s -> progressDialog.show())
                        .doAfterTerminate(progressDialog::dismiss)
                        .subscribe(response ->
                        {
                            // A sync follows each successful subscribe, and only success closes
                            // the subscription dialog.
                            this.syncClient.sync();
                            dialog.dismiss();
                        }, (e) ->
                        {
                            // Failures other than HTTP keep the no-connection message; HTTP 409
                            // means the code is already subscribed, and any other HTTP status,
                            // such as 404, reports the code as not found.
                            String error = HighlightCategoriesActivity.this.getString(R.string.Common_NoNetworkConnectionError);

                            if (e instanceof HttpException)
                            {
                                HttpException exception = (HttpException) e;
                                if (exception.code() == 409)
                                    error = HighlightCategoriesActivity.this.getString(R.string.Account_SubscriptionCodeAlreadySubscribedMessage);

                                else
                                    error = HighlightCategoriesActivity.this.getString(R.string.Account_SubscriptionCodeNotFoundMessage);
                            }

                            // The error is shown on the code field and the dialog stays open for
                            // another try.
                            mHighCatCode.setError(error);
                        }));
            }
        });
    }
}
