/*
 * Hosts the book reader screen. It installs an ePub web-view fragment or a PDF fragment for the
 * book held by the ReaderViewModel, arranges the navigation buttons into one or two bars according
 * to ReaderFragmentActivityLayoutSettings, and swaps the drawer fragments for contents,
 * highlights, bookmarks, search and history. Reader data flows from the view model's LiveData into
 * processReaderData, which updates the bookmark icon, page label and section title, and asks the
 * user to resolve reading-location conflicts. Navigation mode (action bar, button bars, system
 * bars) is entered on creation and exits automatically after a delay unless a tap cancels the
 * timer. The activity also drives text-to-speech, brightness, note dialogs, marginal note views,
 * network-triggered sync and foreground time tracking.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.text.util.LinkifyCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.ReaderApp;
import com.lorvilin.books.app.android.data.book.model.Marginale;
import com.lorvilin.books.app.android.data.db.entity.HighlightView;
import com.lorvilin.books.app.android.data.db.entity.LicensedBook;
import com.lorvilin.books.app.android.data.network.NetworkStateReceiver;
import com.lorvilin.books.app.android.ui.DialogHelper;
import com.lorvilin.books.app.android.ui.custom.SettingsToggleButton;
import com.lorvilin.books.app.android.util.CommonUtilities;
import com.lorvilin.books.app.android.util.Enumerations;
import com.lorvilin.books.app.android.util.EqualsUtil;
import com.lorvilin.books.app.android.util.FontManager;
import com.lorvilin.books.app.android.util.TexidiumLogger;
import com.lorvilin.books.app.android.util.TextDrawable;
import com.lorvilin.books.app.android.util.TimeUtilities;
import com.pdftron.pdf.PDFNet;

import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Book reader activity. Lays out the navigation button bars,
 * and toggles between navigation content fragments as needed.
 */
public class ReaderFragmentActivity extends AppCompatActivity
        implements OnPageSelectedListener, NetworkStateReceiver.NetworkStateReceiverListener, SearchNotesAdapter.NoteClickedCallback, HighlightSectionAdapter.NoteClickedCallback, NoteDialogFragment.NoteDialogListener
{
    private static final String TAG = ReaderFragmentActivity.class.getSimpleName();
    /**
     * Static, so the value is shared by every instance and survives recreation. The
     * highlights-list edit action sets it true, and onNoteClicked sets it to whatever the caller
     * passes.
     */
    public static boolean CLICK_FROM_SIDE_BAR = false;

    /**
     * Preference key for the speech-rate seek bar progress. The default 9 maps to rate (9 + 1) /
     * 10 = 1.0.
     */
    public static final String KEY_TTS_SPEED = "ttsSpeed";
    /**
     * Static flag for reading aloud. speak and the utterance onStart set it; stopSpeaking,
     * initializeTts, onDestroy and onDone clear it. onDone queues the next fragment only while it
     * is true.
     */
    public static boolean TTS_IN_PROGRESS;
    /**
     * Preference key for the screen brightness as a percentage from 0 to 100, or -1 for the
     * window's default brightness.
     */
    private static final String KEY_BRIGHTNESS = "brightness";
    private static final String KEY_WEB_FRAG = "mWebViewFragment";
    /**
     * Written in onSaveInstanceState; onCreate reads the same "bookFormat" key back when the
     * intent has no format extra.
     */
    private static final String KEY_BOOK_FORMAT = "bookFormat";
    /**
     * Milliseconds after creation before navigation mode leaves the screen on its own.
     */
    private static final int ACTIONBAR_TIMEOUT = 2000;

    /**
     * View-type values stored under R.id.viewType on each marginale view. addOrRepositionMarginale
     * compares them with the current layout to find views built for the other device class.
     */
    private static final int MARGINALIA_MOBILE = 0;
    private static final int MARGINALIA_TABLET = 1;

    /**
     * actStartTime is set in onStart and read in onStop to add foreground minutes to the stored
     * total.
     */
    private static long actStartTime = 0, actCloseTime = 0;

    /**
     * Running total of foreground reading time in whole minutes, persisted under
     * "Reader_Foreground_usage_time".
     */
    private long totalTimeSpend;

    public static final String HIGHLIGHT_OPTIONS_TAG = "HIGHLIGHT_OPTIONS_TAG";
    public static final String DICTIONARY_DIALOG_TAG = "DICTIONARY_DIALOG_TAG";
    public static final String NOTE_DIALOG_TAG = "NOTE_DIALOG_TAG";
    public static final String KEY_SHOW_HIGHLIGHTS = "showHighlights";

    /**
     * Stays null when the book component is missing at creation; onCreate then finishes before
     * using it.
     */
    @Inject
    ReaderViewModelFactory readerViewModelFactory;


    private ReaderViewModel readerViewModel;

    /**
     * Holds brightness, speech rate, PDF view mode, subject id and the foreground usage total.
     */
    @Inject
    SharedPreferences sharedPreferences;

    // Views are bound by ButterKnife.bind(this)
    View navigationBar;
    LinearLayout rightButtonBar;
    LinearLayout leftButtonBar;
    Toolbar toolbar;

    FrameLayout contentWrapper;
    FrameLayout navigationContentLayout;
    FrameLayout marginaliaContentLayout;
    FrameLayout bookFragmentContainer;

    Button btnTextToSpeech;
    Button btnSpacer;
    Button btnPageNumber;

    LinearLayout editCardLayout;
    TextView spineInfo;
    Button btnNavControls;

    Button btnToc;
    Button btnHighlights;
    Button btnBookmarks;
    Button btnSearch;
    Button btnHistory;
    Button btnSettings;
    Button btnBookmarkToggle;
    String bookMarkOnIconText;
    /**
     * Drawer buttons in bar order: five for ePub and four for PDF, which has no history drawer.
     * The selected button carries the tag "T" and the others "F"; this tag is the only record of
     * which drawer is chosen.
     */
    private Button[] primaryNavButtons;
    /**
     * Settings and bookmark-toggle buttons. They always go to the right bar, after the drawer
     * buttons in the single-bar layout.
     */
    private Button[] secondaryNavButtons;

    /**
     * Rebuilt by every layoutReaderWindow call. It is null before the first layout, which is why
     * onCreateOptionsMenu checks it.
     */
    private ReaderFragmentActivityLayoutSettings layoutSettings;
    /**
     * Set when connectivity is lost, so the next availability report triggers a single sync.
     */
    private boolean isNetworkDropped;

    /**
     * Main-thread handler that runs the delayed exit from navigation mode.
     */
    private Handler activityHandler;
    /**
     * Created lazily by showHideSettingsWindow. Brightness and view-mode clicks come from views
     * inside it, so those paths expect it to exist.
     */
    private PopupWindow settingsPopupWindow;
    /**
     * Created once by initializeTts and shut down in onDestroy.
     */
    private TextToSpeech textToSpeech;
    EditCardHolder editCardHolder;
    private Typeface faFont;

    @Inject TexidiumLogger LOG;
    /**
     * False until the engine's init callback reports SUCCESS; speak drops requests while it is
     * false.
     */
    private boolean canSpeak = false;

    /**
     * A new receiver is created on each onResume and unregistered in onPause.
     */
    private NetworkStateReceiver networkStateReceiver;
    /**
     * Either the WebViewFragment or the PDFViewFragment. Many handlers use it without a null
     * check, so they rely on onCreate having run to the end.
     */
    BaseBookFragment bookViewFragment;
    /**
     * Keeps a second conflict dialog from opening while one is pending. Either dialog button
     * clears it.
     */
    private boolean handlingReadingLocationConflict;

    //whether the navigation bar is currently fading out
    private boolean navigationBarIsFadingOut;
    /**
     * A single stored instance, so removeCallbacks cancels exactly the delayed exit that was
     * posted.
     */
    private Runnable exitNavModeRunnable;

    //Animations
    private Animation slideInLeft, slideInRight, slideOutLeft, slideOutRight, slideInUp, slideOutDown, fadeIn, fadeOut;

    /**
     * Injection runs only when both the user-data and book components exist. Otherwise LOG stays
     * null and the activity finishes right after super.onCreate. The rest sets up the PDF engine
     * if needed, gets the view model, binds the views, installs the book fragment, lays out the
     * bars, enters navigation mode with a 2000 ms auto-exit, and starts observing reader data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (ReaderApp.getInstance().getUserDataComponent() != null) {
            if (ReaderApp.getInstance().getUserDataComponent().bookManager().getBookComponent() != null) {
                ReaderApp.getInstance().getUserDataComponent().bookManager().getBookComponent().inject(this);
            }
        }

        super.onCreate(savedInstanceState);

        // LOG serves as the marker for the whole injection; if it is null, none of the injected
        // fields can be used.
        if (isNotInjected()) {
            finish();
            return;
        }

        faFont = FontManager.getTypeface(this, "fonts/texifont.ttf");

        // The intent extra takes precedence, then the saved state, then ePub. This value only
        // decides whether PDFNet is initialized; the fragment choice below uses the loaded book's
        // own format.
        Enumerations.BookFormatType mBookFormatType = Enumerations.BookFormatType.ePub;
        if (getIntent().hasExtra("BookFormat")) {
            mBookFormatType = Enumerations.BookFormatType.fromInt(getIntent().getExtras().getInt("BookFormat"));
        } else if (savedInstanceState != null) {
            mBookFormatType = Enumerations.BookFormatType.fromInt(savedInstanceState.getInt("bookFormat"));
        }
        if (mBookFormatType == Enumerations.BookFormatType.Pdf) {
            try {
                // Initialize PDFNet
                PDFNet.initialize(this, R.raw.pdfnet, "YOUR_PDFNET_LICENSE_KEY");
                // Viewer cache of 1024 * 1024 * 100 = 104,857,600 bytes.
                PDFNet.setViewerCache(1024 * 1024 * 100, false);

                Log.d(TAG, "PDFTron Version: " + PDFNet.getVersion());
            } catch (Exception e) {
                // An initialization failure is reported in a dialog, but creation carries on.
                e.printStackTrace();
                DialogHelper.showMessage(this, e.toString());
            }
        }


        // The ViewModel outlives configuration changes, so a recreated activity gets the already
        // loaded book instead of loading it again.
        readerViewModel = ViewModelProviders.of(this, readerViewModelFactory).get(ReaderViewModel.class);
        // Without a successfully loaded book nothing below can run, because licensedBook would be
        // unusable.
        if (!readerViewModel.loadingSuccessful) {
            finish();
            return;
        }

        LicensedBook licensedBook = readerViewModel.getBook();

        // Lets the AppCompat delegate handle native action modes such as text selection.
        getDelegate().setHandleNativeActionModesEnabled(true);
        setContentView(R.layout.activity_reader);
        // Must follow setContentView, because the bound view fields are looked up in the inflated
        // layout and stay null before it.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        // The holder binds its own fields within the edit card. The card starts hidden and is
        // shown only for editing.
        this.editCardHolder = new EditCardHolder(editCardLayout);
        editCardHolder.layout.setVisibility(View.GONE);

        LOG.info(String.format(Locale.CANADA,"Opening BookId: %1d bookFileVersionID: %2d format: %3s", licensedBook.bookId, licensedBook.bookFileVersionId, licensedBook.bookFormat.toString() ));

        Bundle args = new Bundle();

        if (licensedBook.bookFormat == Enumerations.BookFormatType.ePub) {
            Log.d(TAG, "mBookFormatType is ePub");
            primaryNavButtons = new Button[]{btnToc, btnHighlights, btnBookmarks, btnHistory, btnSearch};


            // Reuses a WebViewFragment already in the book container, for example one restored
            // after recreation, instead of adding a second copy.
            if (bookViewFragment == null) {
                WebViewFragment fragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.book_content);
                if (fragment != null) {
                    bookViewFragment = fragment;
                } else {
                    bookViewFragment = new WebViewFragment();
                    bookViewFragment.setArguments(args);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.book_content, bookViewFragment, licensedBook.bookFormat.toString())
                            .commit();
                }
            }


        } else {
            Log.d(TAG, "mBookFormatType is PDF");
            // The PDF branch always creates and replaces the fragment, and it hides the history
            // button because no history drawer exists for PDFs.
            primaryNavButtons = new Button[]{btnToc, btnHighlights, btnBookmarks, btnSearch};
            btnHistory.setVisibility(View.GONE);
            bookViewFragment = new PDFViewFragment();
            bookViewFragment.setArguments(args);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.book_content, bookViewFragment, licensedBook.bookFormat.toString())
                    .commit();
        }

        secondaryNavButtons = new Button[]{btnSettings, btnBookmarkToggle};
        setupAnimations();

        activityHandler = new Handler();
        // Stored once so toggleNav and cancelAutoHide can remove this exact callback.
        exitNavModeRunnable = this::exitNavigationMode;

        //Initialize actionbar
        ActionBar actionBar = getSupportActionBar();
        // Sets the full title and draws the Up arrow with the icon font's arrow glyph.
        if (actionBar != null) {
            // Up Toolbar back arrow - Font Awesome
            String wholeTitle = CommonUtilities.getWholeTitle(licensedBook.titlePrefix, licensedBook.title);
            getSupportActionBar().setTitle(wholeTitle);
            getSupportActionBar().setElevation(0);
            TextDrawable backArrowDrawable = new TextDrawable(this, R.string.fa_arrow_left);
            getSupportActionBar().setHomeAsUpIndicator(backArrowDrawable);
        }

        ActionBar ctb = getSupportActionBar();
        if (ctb != null) {
            ctb.setHomeButtonEnabled(true);
            ctb.setDisplayHomeAsUpEnabled(true);
        }

        // Re-applies the saved brightness, with -1 meaning the system default. updateBrightness
        // also saves the value again.
        updateBrightness(sharedPreferences.getInt(KEY_BRIGHTNESS, -1));

        // Drawer fragments restored with the activity are detached, so the reader always opens
        // with its drawers closed.
        detachNavigationFragments();

        // Must run before enterNavigationMode, which reads layoutSettings.hasLeftButtonBar and
        // would fail on a null layoutSettings.
        layoutReaderWindow(getResources().getConfiguration());
        enterNavigationMode();
        activityHandler.postDelayed(exitNavModeRunnable, ACTIONBAR_TIMEOUT);
        observeReaderData();
    }

    private boolean isNotInjected() {return LOG == null;}

    private void observeReaderData() {
        readerViewModel.getReaderData().observe(this, this::processReaderData);
    }

    /**
     * Runs for each reader-model update. A conflict is raised only when no dialog is already
     * pending. A location reached through a navigation action closes the edit card and hides the
     * bars. The bookmark icon, page label and section title are refreshed every time, so
     * readingLocation must be non-null.
     */
    private void processReaderData(ReaderViewModel.ReaderModel readerModel) {
        if(readerModel.conflictingReadingLocation != null && !handlingReadingLocationConflict) {
            resolveConflictingReadingLocation(readerModel);
        }
        if (readerModel.readingLocation != null && readerModel.readingLocation.isFromNavigationAction) {
            closeEditCard();
            exitNavigationMode();
        }
        showBookmark(readerModel.visibleBookmarkId != null);
        setPageNumberLabel(readerModel);
        setSectionTitle(readerModel);
    }

    /**
     * Fills the message placeholders before showing the dialog. The device placeholder is matched
     * together with its surrounding quotes, so a message that contains the quoted placeholder
     * shows the device name without quotes.
     */
    private void resolveConflictingReadingLocation(ReaderViewModel.ReaderModel readerModel) {
        handlingReadingLocationConflict = true;
        String strText = getString(R.string.Book_ChangeReadingLocationMessage);
        strText = strText.replace("\"{Var:DeviceFriendlyName}\"", readerModel.conflictingReadingLocation.recordedOnDevice);
        strText = strText.replace("{Var:LastReadingDate}", TimeUtilities.formatISO8601DateTime(readerModel.conflictingReadingLocation.recordedOnDateTime));

        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(getString(R.string.Book_ChangeReadingLocationHeading));
        adb.setMessage(strText);

        // Yes moves to the conflicting location recorded on the other device; No keeps the local
        // location. Both buttons clear the pending flag.
        adb.setPositiveButton(getString(R.string.Common_Yes), (dialog, which) -> {
            Log.i(TAG, "Opening by server time.");
            readerViewModel.navigateToLocation(readerModel.conflictingReadingLocation);
            dialog.dismiss();
            handlingReadingLocationConflict = false;
        });

        adb.setNegativeButton(getString(R.string.Common_No), (dialog, which) -> {
            Log.i(TAG, "Opening by local time.");
            readerViewModel.navigateToLocation(readerModel.readingLocation);
            dialog.dismiss();
            handlingReadingLocationConflict = false;
        });
        AlertDialog adb2 = adb.create();
        adb2.show();
    }

    /**
     * Reader screen layout positions/dimensions are set based on the current device, displayMetrics from
     * {@link ReaderFragmentActivity#getResources()}, and device orientation when onCreate() runs.
     * <p>
     * If the device's orientation changes, this is called to recalculate the layout with the new
     * orientation.
     */
    private void layoutReaderWindow(Configuration newConfig) {
        // Keeps the previous settings so it can tell when the bar arrangement changed and whether
        // a medium-tablet content shift must be undone.
        ReaderFragmentActivityLayoutSettings oldLayoutSettings = layoutSettings;
        layoutSettings = new ReaderFragmentActivityLayoutSettings(this, getResources().getDisplayMetrics(), newConfig.orientation);

        // Visibility is captured before the bars are rebuilt, so nav mode and the open drawer
        // carry over into the new layout.
        boolean isInNavMode = navigationBar.getVisibility() == View.VISIBLE;
        boolean leftNavContentIsShowing = navigationContentLayout.getVisibility() == View.VISIBLE;

        // The options menu is rebuilt when the bar count changes, because the read-aloud menu item
        // is hidden in two-bar layouts.
        if (oldLayoutSettings == null || oldLayoutSettings.hasLeftButtonBar != layoutSettings.hasLeftButtonBar) {
            supportInvalidateOptionsMenu();
        }

        //Remove old toolbar/button arrangement
        leftButtonBar.removeAllViews();
        // Both bars are emptied first because a Button can have only one parent; adding a button
        // that is still attached to the other bar would throw.
        rightButtonBar.removeAllViews();

        //Layout navigation toolbar elements, and set content panel's offset
        if (layoutSettings.hasLeftButtonBar) {
            // In the two-bar layout the drawer buttons go to the left bar.
            for (Button btn : primaryNavButtons) {
                leftButtonBar.addView(btn);
            }
        }

        //Show the button bars only while in navigation mode
        leftButtonBar.setVisibility(layoutSettings.hasLeftButtonBar && isInNavMode ? View.VISIBLE : View.INVISIBLE);
        // && binds tighter than ||. The right bar shows in nav mode with two bars, or in the
        // single-bar layout only when a drawer is also open. For example, a single bar in nav mode
        // with the drawer closed stays INVISIBLE.
        rightButtonBar.setVisibility(layoutSettings.hasLeftButtonBar && isInNavMode || isInNavMode && leftNavContentIsShowing ? View.VISIBLE : View.INVISIBLE);


        if (layoutSettings.hasLeftButtonBar) {
            for (Button btn : secondaryNavButtons) {
                rightButtonBar.addView(btn);
            }
            // Read-aloud gets a bar button only in two-bar ePub layouts; the single-bar layout
            // exposes it through the options menu instead.
            if (readerViewModel.getBook().bookFormat != Enumerations.BookFormatType.Pdf) {
                rightButtonBar.addView(btnTextToSpeech);
            }
        } else {
            for (Button btn : primaryNavButtons) {
                rightButtonBar.addView(btn);
            }
            // The single-bar layout puts everything in one bar: drawer buttons, a spacer, then
            // settings and bookmark.
            rightButtonBar.addView(btnSpacer);
            for (Button btn : secondaryNavButtons) {
                rightButtonBar.addView(btn);
            }
        }

        contentWrapper.setPadding(layoutSettings.contentWrapperPaddingLeftPx, 0, layoutSettings.contentWrapperPaddingRightPx, 0);
        contentWrapper.setBackgroundColor(getResources().getColor(layoutSettings.contentWrapperBackgroundColour));

        // The button that reveals the bars is needed only in the single-bar layout.
        btnNavControls.setVisibility(layoutSettings.hasLeftButtonBar ? View.INVISIBLE : View.VISIBLE);

        //Update navigation panel
        FrameLayout.LayoutParams leftNavLayoutParams = (FrameLayout.LayoutParams) navigationContentLayout.getLayoutParams();
        // Layout params are written only when a value differs, which avoids a relayout on every
        // call.
        if (leftNavLayoutParams.width != layoutSettings.sidebarWidthPx
                || leftNavLayoutParams.gravity != layoutSettings.navigationContentLayoutGravity
                || leftNavLayoutParams.getMarginEnd() != layoutSettings.navigationContentLayoutRightMarginPx) {
            leftNavLayoutParams.width = layoutSettings.sidebarWidthPx;
            leftNavLayoutParams.gravity = layoutSettings.navigationContentLayoutGravity;
            leftNavLayoutParams.setMarginEnd(layoutSettings.navigationContentLayoutRightMarginPx);
            navigationContentLayout.setLayoutParams(leftNavLayoutParams);
        }

        navigationContentLayout.setBackground(getResources().getDrawable(layoutSettings.navigationContentLayoutBackgroundDrawableId));

        navigationContentLayout.setVisibility(leftNavContentIsShowing ? View.VISIBLE : View.INVISIBLE);

        // The marginalia layer is always visible; each note view controls its own visibility.
        marginaliaContentLayout.setVisibility(View.VISIBLE);
        marginaliaContentLayout.setPadding(layoutSettings.marginaliaContentLayoutPaddingPx, 0, layoutSettings.marginaliaContentLayoutPaddingPx, 0);
        FrameLayout.LayoutParams contentLayoutParams = (FrameLayout.LayoutParams) marginaliaContentLayout.getLayoutParams();
        if (contentLayoutParams.width != layoutSettings.marginaliaContentLayoutWidthPx
                || contentLayoutParams.getMarginStart() != layoutSettings.marginaliaContentLayoutLeftMarginPx
                || contentLayoutParams.getMarginEnd() != layoutSettings.marginaliaContentLayoutRightMarginPx) {
            contentLayoutParams.width = layoutSettings.marginaliaContentLayoutWidthPx;
            contentLayoutParams.setMarginStart(layoutSettings.marginaliaContentLayoutLeftMarginPx);
            contentLayoutParams.setMarginEnd(layoutSettings.marginaliaContentLayoutRightMarginPx);
            marginaliaContentLayout.setLayoutParams(contentLayoutParams);
        }

        //Update book fragment viewport
        FrameLayout.LayoutParams bookCLParams = (FrameLayout.LayoutParams) bookFragmentContainer.getLayoutParams();
        if (bookCLParams.width != layoutSettings.bookContentWidthPx
                || bookCLParams.getMarginStart() != layoutSettings.bookContentLeftMarginPx
                || bookCLParams.getMarginEnd() != layoutSettings.bookContentRightMarginPx) {
            bookCLParams.width = layoutSettings.bookContentWidthPx;
            bookCLParams.setMarginStart(layoutSettings.bookContentLeftMarginPx);
            bookCLParams.setMarginEnd(layoutSettings.bookContentRightMarginPx);
            bookFragmentContainer.setLayoutParams(bookCLParams);

        }
        // Only the end padding is compared, and the start, top and bottom padding are reset to
        // zero whenever it is applied.
        if (bookFragmentContainer.getPaddingEnd() != layoutSettings.bookContentRightPaddingPx) {
            bookFragmentContainer.setPadding(0, 0, layoutSettings.bookContentRightPaddingPx, 0);
        }

        //On medium tablets, shift the book content so the open sidebar doesn't overlap it
        if (layoutSettings.isTabletMd) {
            // A medium tablet with the drawer already open gets the book content shifted right by
            // the sidebar width so the two do not overlap.
            if (leftNavContentIsShowing) {
                slideBookContentPanel(true);
            }
        }

        //Reset the book content panel if the previous layout was a medium tablet with the nav menu open
        if (oldLayoutSettings != null) {
            // If the previous layout was a medium tablet with the drawer open, the content had
            // been shifted, so it is slid back to its starting position.
            if (oldLayoutSettings.isTabletMd && leftNavContentIsShowing) {
                slideBookContentPanel(false);
            }
        }

    }

    /**
     * Brings the matching marginale above any overlapping ones; nothing happens if no view carries
     * that annotation id.
     */
    void onAnnotationSelected(String annotationId) {
        View marginaleView = getMarginaleView(annotationId);
        if (marginaleView != null) {
            marginaleView.bringToFront();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 32: annotations need to be reloaded
        if (resultCode == 32)
            redrawAnnotations();
    }

    /**
     * Uses the TTS Service to read text out loud.
     *
     * @param language  the language of the text to be read
     * @param content   the text that will be read out loud
     * @param queue     the queue mode of the tts request
     * @param utteranceId the current highlighted fragment
     * @param ttsOperationType 1 to start speaking from the fragment given by utteranceId
     */
    @SuppressWarnings("deprecation")
    public void speak(String language, String content, int queue, String utteranceId, int ttsOperationType) {
        // Creates the engine once and resets TTS_IN_PROGRESS. Engine start-up is asynchronous: until
        // its callback sets canSpeak, the branch below returns without speaking, and the callback
        // then starts the reading again.
        initializeTts();
        // Operation type 1 ignores language and content and hands the numeric utteranceId to the
        // fragment as the fragment to start from. A non-numeric id throws NumberFormatException.
        if (ttsOperationType == 1) {
            bookViewFragment.addFragmentsToSpeak(Integer.parseInt(utteranceId));
        }
        else {
            // Requests that arrive before the engine is ready are dropped; the init callback
            // restarts reading instead.
            if (textToSpeech == null || !canSpeak) {
                return;
            }
            Locale loc;
            // Only the language prefix counts. For example, "fr-CA" maps to French and "es-MX" to
            // Spain Spanish, while anything unmatched, such as "pt", falls back to English.
            // language must be non-null.
            if (language.startsWith("fr")) {
                loc = Locale.FRENCH;
            } else if (language.startsWith("de")) {
                loc = Locale.GERMAN;
            } else if (language.startsWith("es")) {
                loc = new Locale("es", "ES");
            } else {
                loc = Locale.ENGLISH;
            }
            textToSpeech.setLanguage(loc);
            // The utterance id passed here comes back to the progress listener, which splits it on
            // "!" to find the fragment to highlight and the index to continue from.
            HashMap<String, String> map = new HashMap<>();
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
            // The flag is set before speaking so that onDone for this utterance advances to the
            // next fragment.
            TTS_IN_PROGRESS = true;
            textToSpeech.speak(content, queue, map);
        }
    }

    @SuppressWarnings("ConstantConditions")
    public int stopSpeaking() {
        // The flag is cleared first so that a completion callback arriving after the stop does not
        // queue the next fragment. The method returns -1 when no engine exists, otherwise the
        // engine's stop status.
        TTS_IN_PROGRESS = false;
        bookViewFragment.clearTTSFragmentHighlight();
        return textToSpeech == null ? -1 : textToSpeech.stop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Static, so the start time is shared by all instances of the activity.
        actStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();

        actCloseTime = System.currentTimeMillis();

        Log.d("xaStart time was: ", String.valueOf(actStartTime));
        Log.d("xaClose time was: ", String.valueOf(actCloseTime));

        // Each visit is truncated to whole minutes before it is added. For example, 150,000 ms
        // adds 2 and 59,000 ms adds 0, so time under a minute is lost for that visit.
        totalTimeSpend = TimeUnit.MILLISECONDS.toMinutes((actCloseTime - actStartTime)) + sharedPreferences.getLong("Reader_Foreground_usage_time", 0);
        Log.d("xaTotal timspent: ", String.valueOf(totalTimeSpend));

        sharedPreferences
                .edit()
                .putLong("Reader_Foreground_usage_time", totalTimeSpend)
                .apply();

    }

    @Override
    protected void onDestroy()
    {
        // Stops and releases the speech engine; the static flag is reset so that a later instance
        // does not start with a stale true.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        TTS_IN_PROGRESS = false;

        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only a back-key release is handled specially; every other key goes straight to the
        // default dispatch.
        boolean backEvent = event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
        boolean backEventHandled = false;
        // With a text-selection action mode open, back closes it through the fragment and turns
        // off the highlight that would otherwise be made when the mode is destroyed.
        if(bookViewFragment.mActionMode != null && backEvent) {
            if(bookViewFragment.mActionModeCallback != null) {
                bookViewFragment.mShouldHighlightOnDestroyActionMode = false;
            }

            if(bookViewFragment.getId() > 0) {
                bookViewFragment.onBackPressed();
            }
            backEventHandled = true;
        }

        // Otherwise, back with the bars showing just leaves navigation mode and consumes the
        // event.
        if(backEvent && !backEventHandled) {
            if (rightButtonBar.getVisibility() == View.VISIBLE) {
                exitNavigationMode();
                return true;
            }
        }

        // getId() > 0 serves as the sign that the fragment has been placed in its container. In
        // that case the fragment's onBackPressed decides; any event not consumed falls through to
        // the default dispatch.
        return (bookViewFragment.getId() > 0 && backEvent
                ? bookViewFragment.onBackPressed() : backEventHandled) ||
                super.dispatchKeyEvent(event);
    }

    @Override
    public void onSaveInstanceState(Bundle state)
    {
        // Stores the format so onCreate can decide on PDF engine setup when it is recreated
        // without the intent extra.
        state.putInt(KEY_BOOK_FORMAT, readerViewModel.getBook().bookFormat.getVal());
        super.onSaveInstanceState(state);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onPageSelected(String href) {
        Log.v(TAG, "openPage: " + href);
        // Page requests from the drawers are ignored until the book fragment has been placed in
        // its container.
        if (bookViewFragment != null) {
            if (bookViewFragment.getId() > 0) {
                bookViewFragment.initOpenPageRequest(href);
            }
        }
    }

    private void setPageNumberLabel(ReaderViewModel.ReaderModel readerModel) {
        // The button is only ever disabled here, never re-enabled.
        if(!readerModel.isNavigateToPageSupported){
            btnPageNumber.setEnabled(false);
        }

        String pageLabel = readerModel.readingLocation.pageLabel;
        // The sentinel "###NO_VALUE###" counts as no label. A label such as "12" fills the
        // {Var:PageNumber} placeholder of the template, while a null, empty or sentinel label
        // shows "N/A".
        if (pageLabel != null && pageLabel.equals("###NO_VALUE###")) {
            pageLabel = null;
        }
        String pageNum = getString(R.string.Book_PageNumber);
        String labelText;
        labelText = (pageLabel != null && !pageLabel.isEmpty()) ?
                pageNum.replace("{Var:PageNumber}", pageLabel) : "N/A";
        btnPageNumber.setText(labelText);
    }

    private void setSectionTitle(ReaderViewModel.ReaderModel readerModel) {
        spineInfo.setText(readerModel.readingLocation.sectionTitle);
    }

    //Show or hide the navigation bar
    public void toggleNav(){
        // The annotation menu is hidden first. When the bars are visible, the pending auto-exit is
        // also cancelled so it cannot fire again after the manual exit.
        bookViewFragment.hideAnnotationMenu();
        if (navigationBar.getVisibility() == View.VISIBLE) {
            activityHandler.removeCallbacks(exitNavModeRunnable);
            exitNavigationMode();
        }
        else {
            enterNavigationMode();
        }
    }

    boolean isInNavigationMode() {
        // isShown is true only when the bar and all its ancestors are visible and attached, which
        // differs from checking the bar's own visibility.
        return navigationBar.isShown();
    }

    /**
     * Puts the navigation bar into display onto screen.
     */
    public void enterNavigationMode() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar == null) {
            // Without an action bar nothing is changed, not even the system bars.
            return;
        }

        supportActionBar.show();

        navigationBar.bringToFront();
        // The fade runs only when the bar is not already shown. The fade's start listener is what
        // makes the bar visible.
        if (!navigationBar.isShown())
        {
            navigationBar.startAnimation(fadeIn);
        }

        //Show the system bars while letting the content lay out behind the status bar
        getWindow().getDecorView().setSystemUiVisibility(      View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // With two bars both fade in. The single-bar layout keeps its bar hidden until
        // toggleNavigationToolbars reveals it.
        if (layoutSettings.hasLeftButtonBar) {
            showOrHideButtonBars(View.VISIBLE, fadeIn);
        }
        else {
            rightButtonBar.setVisibility(View.INVISIBLE);
        }

        // PDF marginalia are repositioned because showing the bars changes the space around the
        // page.
        if (readerViewModel.getBook().bookFormat == Enumerations.BookFormatType.Pdf) {
            bookViewFragment.repositionMarginalia(false);
        }
    }

    /**
     * Removes the navigation bar from the screen and enlarges reader content to occupy the screen space.
     */
    public void exitNavigationMode() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar == null) {
            return;
        }
        // The action bar is hidden only if showing, so repeated exits are harmless.
        if (supportActionBar.isShowing()) {
            supportActionBar.hide();
        }

        if (navigationBar.isShown())
        {
            navigationBar.startAnimation(fadeOut);
        }
        // A fade-in that has been scheduled but not begun is cancelled, so its start listener
        // cannot make the bar visible again after the fade-out.
        if (!fadeIn.hasStarted() && !fadeIn.hasEnded()){
            fadeIn.cancel();
        }

        //Hide the status bar and the system navigation bar (sticky immersive mode)
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );

        // Both layouts hide the bars; the single-bar layout also sets its bar GONE so it no longer
        // takes up space.
        if (layoutSettings.hasLeftButtonBar) {
            hideNavigationToolbars();
        }
        else {
            hideNavigationToolbars();
            rightButtonBar.setVisibility(View.GONE);
        }

        if (readerViewModel.getBook().bookFormat == Enumerations.BookFormatType.Pdf) {
            bookViewFragment.repositionMarginalia(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.book, menu);
        // The read-aloud item is hidden when a bar button covers it (two bars) or for PDFs.
        // Otherwise its title reflects whether the engine is speaking right now. layoutSettings
        // may still be null when the menu is first built.
        MenuItem ttsItem = menu.findItem(R.id.action_tts);
        if (ttsItem != null) {
            if ( (layoutSettings != null && layoutSettings.hasLeftButtonBar) || readerViewModel.getBook().bookFormat == Enumerations.BookFormatType.Pdf) {
                ttsItem.setVisible(false);
            } else {
                TextDrawable textDrawable = new TextDrawable(this, R.string.fa_volume_up);
                if (textToSpeech != null && textToSpeech.isSpeaking()) {
                    ttsItem.setIcon(textDrawable);
                    ttsItem.setTitle(R.string.Book_StopReadingAloud);
                } else {
                    ttsItem.setIcon(textDrawable);
                    ttsItem.setTitle(R.string.Book_ReadAloud);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Any menu tap cancels the pending auto-exit from navigation mode.
        cancelAutoHide();

        // Home/Back arrow
        if (id == android.R.id.home) {
            Log.w(TAG, "webview closed");
            return false;
        }

        if (id == R.id.action_tts) {
            // The title is flipped from its current text before toggling, so the menu label and
            // speech state change together.
            if (TextUtils.equals(item.getTitle(), getString(R.string.Book_ReadAloud))) {
                item.setTitle(R.string.Book_StopReadingAloud);
            } else {
                item.setTitle(R.string.Book_ReadAloud);
            }
            toggleTextToSpeech();
        }
        return super.onOptionsItemSelected(item);
    }


    private void toggleTextToSpeech() {
        // A speaking engine is stopped. Otherwise the fragment is asked to start reading, and the
        // first request also creates the engine through speak.
        if (textToSpeech != null && textToSpeech.isSpeaking()) {
            int opStatus = stopSpeaking();
            Log.d(TAG, ">> STOPPING: " + (opStatus == TextToSpeech.SUCCESS ? "Yup" : "Nope"));
            if (opStatus == TextToSpeech.SUCCESS) {
                bookViewFragment.clearTTSFragmentHighlight();
            }
        } else {
            Log.d(TAG, ">> PLAYING");
            bookViewFragment.startTts();
        }
    }

    /**
     * Shows a popup asking the user what color highlight they'd like to show
     */
    void showHighlightCategoriesDialog() {
        // Shown under HIGHLIGHT_OPTIONS_TAG so the fragment manager can find it by that tag.
        HighlightsDialogFragment highlightsDialogFragment = HighlightsDialogFragment.newInstance();
        highlightsDialogFragment.show(getSupportFragmentManager(), HIGHLIGHT_OPTIONS_TAG);
    }

    void showNoteDialog(HighlightView highlightView) {
        Bundle bundle = new Bundle();
        bundle.putString("ANNOTATION_ID", highlightView.annotationId);
        bundle.putString("NOTE", highlightView.note);
        bundle.putString("TEXT_SNIPPET", highlightView.textSnippet);
        bundle.putString("HIGHLIGHT_COLOUR", highlightView.colour);
        // Subscription highlights open read-only.
        bundle.putBoolean("READ_ONLY", highlightView.isSubscription);

        NoteDialogFragment noteDialogFragment = NoteDialogFragment.newInstance(bundle);
        noteDialogFragment.show(getSupportFragmentManager(), NOTE_DIALOG_TAG);
    }

    void showDictionaryDialog(String lookupWords) {
        Bundle bundle = new Bundle();
        bundle.putInt("bookFileVersionId", readerViewModel.getBook().bookFileVersionId);
        bundle.putString("bookFileType", String.valueOf(readerViewModel.getBook().bookFormat));
        // The subject id falls back to an empty string when no preference is stored.
        bundle.putString("bookSubjectId", sharedPreferences.getString("subject_id", ""));
        bundle.putString("LOOKUP_WORDS", lookupWords);
        bundle.putString("CULTURE_NAME", readerViewModel.getBook().cultureName);
        DictionaryDialogFragment dictionaryDialogFragment = DictionaryDialogFragment.newInstance(bundle);
        dictionaryDialogFragment.show(getSupportFragmentManager(), DICTIONARY_DIALOG_TAG);
    }

    @Override
    public void onNoteDialogPositiveClick(NoteDialogFragment dialog, String annotationId, String note) {
        // The note is saved through the view model before the dialog closes.
        readerViewModel.updateNoteForHighlight(annotationId, note);
        dialog.dismiss();
    }

    @Override
    public void onNoteDialogNegativeClick(NoteDialogFragment dialog) {
        dialog.dismiss();
    }

    @Override
    public void onNoteDialogCopyClick(NoteDialogFragment dialog, String text) {
        bookViewFragment.copyTextToClipboardWithAttribution(text);
    }

    private void toggleBookmark() {
        // The toggle's current glyph is the only record of whether the page is bookmarked;
        // matching the "on" text means the tap removes the bookmark.
        boolean removeBookmark = Objects.equals(btnBookmarkToggle.getText().toString(), bookMarkOnIconText);
        // The icon switches before the fragment call, so it updates even if the create or delete
        // is handled asynchronously.
        showBookmark(!removeBookmark);
        if (removeBookmark) {
            bookViewFragment.deleteBookmark();
        } else {
            bookViewFragment.createBookmark();
        }
    }

    /**{@link #bookViewFragment} calls this to show either a bookmarked icon (removing bookmark if tapped) or not bookmarked icon (adding bookmark if tapped)
     *
     * @param isVisible Whether a bookmark is present at the currently viewing location
     */
    public void showBookmark(boolean isVisible) {
        // Filled bookmark glyph when a bookmark exists at this location, outline glyph otherwise.
        // The fragment's flag is updated only once the fragment exists.
        btnBookmarkToggle.setText(isVisible ? R.string.fa_bookmark : R.string.fa_bookmark_o);
        if (bookViewFragment != null) {
            bookViewFragment.showBookmarkFlag(isVisible);
        }
    }


    /**
     * Handles any button interactions for reader activities. Part of view layout.
     *
     * @param view The view that consumed the event
     */
    public void onClick(View view) {
        // Every click cancels the auto-exit and turns off highlight-on-destroy for an active
        // selection. Cases that return are fully handled here; cases that break, and unknown ids,
        // are also passed to the book fragment.
        cancelAutoHide();
        if(bookViewFragment.mActionModeCallback != null) {
            bookViewFragment.mShouldHighlightOnDestroyActionMode = false;
        }
        switch (view.getId()) {
            case R.id.btnTextToSpeech:
                toggleTextToSpeech();
                return;
            case R.id.btnBookmarkToggle:
                toggleBookmark();
                return;
            case R.id.physical_page_number:
                showPageNumberDialog();
                return;
            case R.id.btnSettings:
                showHideSettingsWindow();
                return;
            case R.id.ePubStyleAuto:
            case R.id.ePubStyleContinuous:
                // These ids live in the settings popup, so settingsPopupWindow is non-null when
                // they are clicked.
                settingToggleUpdate(R.id.scrollModeGroup, view.getId());
                settingsPopupWindow.dismiss();
                break;
            case R.id.pageStyleScroll:
            case R.id.pageStyleTurn1Col:
            case R.id.pageStyleTurn2Col:
                settingToggleUpdate(R.id.layoutToggle, view.getId());
                settingsPopupWindow.dismiss();
                break;
            case R.id.btnRestore:
                // Restore resets brightness to automatic (-1) and speech rate to 9, resets the
                // fragment's defaults, closes the popup, and then also forwards the click to the
                // fragment.
                updateBrightness(-1);
                sharedPreferences.edit().putInt(KEY_TTS_SPEED, 9).apply();
                bookViewFragment.restoreDefaults();
                settingsPopupWindow.dismiss();
                break;
            case R.id.btnToc:
            case R.id.btnHighlights:
            case R.id.btnBookmarks:
            case R.id.btnSearch:
            case R.id.btnHistory:
                toggleNavigationFragment((Button) view);
                return;
            case R.id.btnBrightUp:
            case R.id.btnBrightDown:
                adjustBrightness(view.getId());
                return;
            case R.id.btnEditCancel:
                closeEditCard();
                return;
            default:
                break;
        }
        if (bookViewFragment != null) {
            if (bookViewFragment.getId() > 0){
                bookViewFragment.onClick(view);
            }
        }
    }

    /**
     * Determines if the nav bar is visible and hides it if true
     */
    private void hideNavigationToolbars() {
        // Uses the right bar's visibility as the test for whether the bars are showing.
        if (rightButtonBar.getVisibility() == View.VISIBLE) {
            toggleNavigationToolbars(null);
        }
    }

    /**
     * Hides the toolbars if they're visible, or shows them if they're not. A null view always hides them.
     *
     * @param view The view that was clicked
     */
    public void toggleNavigationToolbars(View view) {
        //Do not enable interaction with view during fade out animation
        if (navigationBarIsFadingOut)
        {
            return;
        }
        cancelAutoHide();

        // A null view always hides. Otherwise the call flips the current state of the right bar.
        boolean hide = view == null || rightButtonBar.getVisibility() == View.VISIBLE;
        int visibility = hide  ? View.INVISIBLE : View.VISIBLE;
        Animation animation = null;

        // Two-bar layouts fade the bars in and out; the single-bar layout slides its bar up and
        // down.
        if (layoutSettings.hasLeftButtonBar) {
            animation = hide ? fadeOut : fadeIn;
        }
        else {
            animation = hide ? slideOutDown : slideInUp;
        }

        // Hiding also detaches every drawer fragment and slides an open drawer out, leftward with
        // two bars and rightward with one.
        if (hide) {
            detachNavigationFragments();
            if (navigationContentLayout.getVisibility() == View.VISIBLE){
                slideNavigationContentPanel(View.INVISIBLE, layoutSettings.hasLeftButtonBar ? slideOutLeft : slideOutRight);
            }
        }
        // With null every drawer button goes back to the unselected tag "F".
        updateNavButtonState(null);
        showOrHideButtonBars(visibility, animation);
    }

    /**
     * Detaches all navigation content fragments; they are re-attached when the nav menu is opened.
     */
    private void detachNavigationFragments() {
        // Only fragments whose tag matches a drawer button are detached; the book fragment is
        // tagged with its format string and is left alone.
        for (Fragment childOfActivity : getSupportFragmentManager().getFragments()) {
            if (isNavigationFragment(childOfActivity.getTag())) {
                try {
                    getSupportFragmentManager().beginTransaction().detach(childOfActivity).commit();
                } catch (IllegalStateException e) {
                    // A commit after state has been saved throws IllegalStateException; it is
                    // logged so the remaining fragments are still processed.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the toc, highlights, search, bookmark, or history drawers.
     *
     * @param button Which navigation button object was pressed
     */
    private void toggleNavigationFragment(Button button) {
        // The current selection is read before updateNavButtonState changes the tags. For example,
        // with contents open, pressing contents clears its tag and detaches its fragment, and the
        // panel slides closed. With contents open, pressing highlights detaches contents, adds or
        // re-attaches highlights, and keeps the panel open.
        String selectedFragment = getCurrentlySelectedNavFragmentTag();

        // Pressing the selected button deselects it, pressing another selects that one, and all
        // others are cleared.
        updateNavButtonState(button);

        //Prepare fragment management
        FragmentTransaction ft = null;

        if (selectedFragment != null) {
            // If nav fragment is already being viewed, detach it in preparation in case another nav content fragment is about to replace it
            ft = getSupportFragmentManager().beginTransaction();

            Fragment selectedFrag = getSupportFragmentManager().findFragmentByTag(selectedFragment);
            if (selectedFrag != null) {
                ft.detach(selectedFrag);
            }

        }

        String navTag = getNavigationContentFragmentTag(button.getId());
        Fragment navFragment = getSupportFragmentManager().findFragmentByTag(navTag);
        // A fragment not yet in the manager is added under its tag; one that was detached earlier
        // is re-attached.
        boolean initializeFragment = navFragment == null;

        //Check if we need to add the fragment to the activity or if another fragment is being detached in preparation for attaching this fragment
        if (navFragment == null) {
            navFragment = createNavigationContentFragment(button.getId());
        }

        // A fragment that is still visible is the one being closed; its detach is already in the
        // transaction, so it is not re-attached.
        if (!navFragment.isVisible()) {
            if (ft == null) {
                ft = getSupportFragmentManager().beginTransaction();
            }

            //Add new fragment to the selected button's frame layout, or attach the existing fragment that was just detached
            if (initializeFragment) {
                ft.add(R.id.navigation_content, navFragment, navTag);
            } else {
                ft.attach(navFragment);
            }
        }
        if (ft != null) {
            // The commit runs synchronously, so the fragment is in place before the panel
            // animates. Losing state is allowed here rather than throwing.
            ft.commitNowAllowingStateLoss();
        }

        //Toggle sliding panel open/closed
        boolean isOpen = navigationContentLayout.getVisibility() != View.INVISIBLE;
        // The same button on an open drawer closes the panel; any other case opens it or keeps it
        // open, playing the slide-in again.
        boolean isSameFragment = Objects.equals(selectedFragment, navTag);
        if (isOpen && isSameFragment) {
            slideNavigationContentPanel(View.INVISIBLE, layoutSettings.hasLeftButtonBar ? slideOutLeft : slideOutRight);
        } else {
            slideNavigationContentPanel(View.VISIBLE, layoutSettings.hasLeftButtonBar ? slideInRight : slideInLeft);
        }
    }

    /**
     * Null or empty tags never match. Only tags of the current drawer buttons count, so the set
     * depends on the book format.
     */
    private boolean isNavigationFragment(String localTag) {
        if (localTag == null || localTag.isEmpty()) {
            return false;
        }
        for (Button btn : primaryNavButtons) {
            if (EqualsUtil.areEqual(localTag, getNavigationContentFragmentTag(btn.getId()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates a new navigation content fragment based on what button the user clicked
     *
     * @param btnId The id of the navigation button that was pressed.
     * @return The fragment that will be shown in the navigation area part of the view layout.
     */
    private Fragment createNavigationContentFragment(int btnId) {
        // Ids other than the five drawer buttons return null; callers pass only drawer buttons.
        Fragment fragment = null;
        switch (btnId) {
            case R.id.btnToc:
                fragment = new TocFragment();
                break;
            case R.id.btnHighlights:
                fragment = new HighlightListFragment();
                break;
            case R.id.btnBookmarks:
                fragment = new BookmarkListFragment();
                break;
            case R.id.btnSearch:
                fragment = new SearchFragment();
                break;
            case R.id.btnHistory:
                fragment = new HistoryListFragment();
                break;
        }
        return fragment;
    }

    private void slideNavigationContentPanel(int visibility, Animation animation) {

        // When opening, the panel's bottom margin is set to the nav bar's current height so it
        // ends above the bottom bar, and it is raised above its siblings.
        if (visibility == View.VISIBLE) {
            //keep the panel above the nav bar
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) navigationContentLayout.getLayoutParams();
            if (lp.bottomMargin != navigationBar.getHeight()) {
                lp.bottomMargin = navigationBar.getHeight();
                navigationContentLayout.setLayoutParams(lp);
            }
            navigationContentLayout.bringToFront();
        }

        int oldVisibility = navigationContentLayout.getVisibility();
        navigationContentLayout.setVisibility(visibility);
        navigationContentLayout.startAnimation(animation);

        // On medium tablets the book content moves only when the panel's visibility really
        // changes, so switching drawers while open does not shift the content twice.
        if (layoutSettings.isTabletMd) {
            boolean visibilityChanged = oldVisibility != visibility;
            if (visibilityChanged) {
                boolean openPanel = visibility == View.VISIBLE;
                slideBookContentPanel(openPanel);
            }
        }
    }

    /**
     * The user opened or closed the navigation panel.
     * Shift the book content with the navigation panel if it was opened or closed by the user, so they don't overlap
     *
     * @param slideRight If true, slide the book content panel to the right, i.e. open it.
     *                   If false: slide it back to its starting position
     */
    private void slideBookContentPanel(boolean slideRight) {
        TranslateAnimation animation = null;
        if (slideRight) {
            // The shift equals sidebarWidthPx over 500 ms. For example, a 300 px sidebar moves the
            // content from x 0 to x 300, and closing reverses that.
            animation = new TranslateAnimation(0.0f, layoutSettings.sidebarWidthPx, 0.0f, 0.0f);
        } else {
            animation = new TranslateAnimation(layoutSettings.sidebarWidthPx, 0.0f, 0.0f, 0.0f);
        }
        animation.setDuration(500);

        // fillAfter keeps the content drawn at its end position, although its layout position does
        // not move.
        animation.setFillAfter(true);
        // The book is raised first and then the drawer, so the drawer stays on top of the moving
        // content.
        bookFragmentContainer.bringToFront();
        navigationContentLayout.bringToFront();
        bookFragmentContainer.startAnimation(animation);
    }

    private void showOrHideButtonBars(int visibility, Animation animation) {
        rightButtonBar.setVisibility(visibility);
        rightButtonBar.startAnimation(animation);

        // The left bar changes only in two-bar layouts; a single-bar layout has nothing in it.
        if (layoutSettings.hasLeftButtonBar){
            leftButtonBar.setVisibility(visibility);
            leftButtonBar.startAnimation(animation);
        }
    }

    private String getCurrentlySelectedNavFragmentTag() {
        for (Button btn : primaryNavButtons) {
            // Returns the tag of the first button marked "T", or null when no drawer is selected.
            if (Objects.equals(btn.getTag(), "T")) {
                return getNavigationContentFragmentTag(btn.getId());
            }
        }
        return null;
    }

    private String getNavigationContentFragmentTag(int buttonId) {
        String tag = null;
        // Unknown ids return null, and these strings are also the fragment-manager tags of the
        // drawers.
        switch (buttonId) {
            case R.id.btnToc:
                tag = "toc";
                break;
            case R.id.btnHighlights:
                tag = "highlights";
                break;
            case R.id.btnBookmarks:
                tag = "bookmarks";
                break;
            case R.id.btnSearch:
                tag = "search";
                break;
            case R.id.btnHistory:
                tag = "history";
                break;
        }

        return tag;
    }

    private void updateNavButtonState(Button selectedNavButton) {
        for (Button btn : primaryNavButtons) {
            String oldTag = btn.getTag() == null ? "F" : (String) btn.getTag();
            // Selection requires both a match and an unselected previous tag. Pressing an already
            // selected button therefore deselects it, and null deselects all buttons.
            if (Objects.equals(btn, selectedNavButton) && Objects.equals(oldTag, "F") ) {
                btn.setTextColor(ContextCompat.getColor(this, R.color.slate_grey));
                btn.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                btn.setTag("T");
            } else {
                btn.setTextColor(ContextCompat.getColor(this, R.color.white));
                btn.setBackgroundColor(Color.TRANSPARENT);
                btn.setTag("F");
            }
        }
    }


    /**
     * Reader screen layout positions/dimensions are set based on the current device {@link #getResources()},
     * and device orientation, which influences the screen size when onCreate() runs.
     * <p>
     * If the device's orientation changes; this is called to recalculate the layout with the new
     * orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Order matters: the fragment learns the new orientation, the layout is recomputed from
        // it, and only then are marginalia placed against the new sizes.
        bookViewFragment.updateOrientation(newConfig.orientation);
        layoutReaderWindow(newConfig);
        bookViewFragment.repositionMarginalia(true);
    }

    private void updateBrightness(int brightness) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // A percentage becomes a 0 to 1 window brightness, for example 70 becomes 0.7. -1 is
        // passed on unchanged, and for screenBrightness it means no override, so the system
        // brightness applies.
        final float newBright = brightness > -1 ? (float) (brightness / 100.0) : -1;

        // Save Brightness
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The value is saved on every call, including -1.
        editor.putInt(KEY_BRIGHTNESS, brightness);
        editor.apply();

        Log.d(TAG, String.format("newBright = %f brightness = %d", newBright, brightness));

        lp.screenBrightness = newBright;
        getWindow().setAttributes(lp);
    }

    private void adjustBrightness(int btnId){
        TextView brightnessLbl = settingsPopupWindow.getContentView().findViewById(R.id.lblBrightness);
        int currBrightness, newBrightness;
        try {
            // System brightness runs from 0 to 255; dividing by 2.55 gives a percentage. For
            // example, 128 gives 50.19, truncated to 50.
            currBrightness = (int) (Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 2.55);
        } catch (Settings.SettingNotFoundException e) {
            currBrightness = 0;
            e.printStackTrace();
        }
        newBrightness = sharedPreferences.getInt(KEY_BRIGHTNESS, -1);
        // Without a saved override, the system value is rounded to the nearest ten: 50 + 5 = 55
        // gives 50, and 57 + 5 = 62 gives 60.
        if (newBrightness == -1){
            currBrightness = currBrightness + 5;
            currBrightness = (currBrightness / 10) * 10;
            newBrightness = currBrightness;
        }

        if (btnId == R.id.btnBrightUp) {
            newBrightness += 10;
        } else if (btnId == R.id.btnBrightDown) {
            newBrightness -= 10;
        }

        // Capped at 100. Any negative value becomes -1 (automatic), so 10 minus 10 stays 0, while
        // 0 minus 10 switches to automatic.
        newBrightness = (newBrightness > 100) ? 100 : newBrightness;
        newBrightness = (newBrightness < 0) ? -1 : newBrightness;

        updateBrightness(newBrightness);
        brightnessLbl.setText(newBrightness == -1 ? getString(R.string.Book_BrightnessAuto) : Integer.toString(newBrightness));

    }

    // Settings window toggle button click handler
    public void settingToggleUpdate(int ltid, int id) {
        // Does nothing before the popup exists or when the group id is not in it.
        if (settingsPopupWindow == null) {
            return;
        }

        View pwView = settingsPopupWindow.getContentView();
        ViewGroup prntGroup = pwView.findViewById(ltid);
        if (prntGroup == null) {
            return;
        }

        // Toggle the selected button, toggle off others. No nested view lookups.
        for (int cnt = 0; cnt < prntGroup.getChildCount(); cnt++) {
            View v = prntGroup.getChildAt(cnt);
            if (v instanceof SettingsToggleButton) {
                if (v.getId() == id) {
                    v.setSelected(true);
                } else {
                    v.setSelected(false);
                }
            }
        }
    }

    /**
     * Edit annotation note value.
     *
     * @param annotationId optional
     */
    void editNote(String annotationId) {
        // An empty id is replaced by the fragment's current annotation; if that lookup fails it is
        // logged and the empty id is used. annotationId must be non-null.
        if(annotationId.isEmpty()) {
            try {
                annotationId = bookViewFragment.getCurrentAnnotationID();
            } catch (Exception e) {
                e.printStackTrace();
                LOG.error(e.toString());
            }
        }
        // The id is kept on the holder so removeHighlightNote knows which note to clear.
        this.editCardHolder.uuid = annotationId;
        editNote(readerViewModel.getHighlightView(annotationId));
    }
    void editNote(HighlightView highlightView) {
        // An unknown annotation opens nothing.
        if (highlightView == null) return;
        showNoteDialog(highlightView);
    }

    public void closeEditCard() {
        // Hide edit card and clear editing.
        editCardHolder.layout.setVisibility(View.GONE);
        // The keyboard is hidden through the note field's window token; without the input service
        // only the card is hidden.
        InputMethodManager imm  = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if (imm == null) return;
        imm.hideSoftInputFromWindow(editCardHolder.note_text.getWindowToken(), 0);
    }

    @Override
    public void onLowMemory() {
        Log.w(TAG,"L+ow memory");
        Log.w(TAG,"Low memory");
        Log.w(TAG,"Low memory");
        Log.w(TAG,"Low memory");
    }

    // =============================================================================================
    //  TTS - INITIALIZATION AND CALLBACK
    // =============================================================================================

    private void initializeTts() {
        // The flag is reset even when the engine already exists. The engine is built on the
        // application context and created only once.
        TTS_IN_PROGRESS = false;
        if (textToSpeech != null) {
            return;
        }
        textToSpeech = new TextToSpeech(getApplicationContext(), status -> {
            LOG.info("TTS status: " + status);
            // On failure the user sees a message and canSpeak stays false, so later speak calls
            // are dropped.
            canSpeak = status == TextToSpeech.SUCCESS;
            if (!canSpeak) {
                DialogHelper.showMessage(ReaderFragmentActivity.this, getString(R.string.Book_ReadAloudEpubOnlyTitle));
                return;
            }
            int currentSpeechRate = sharedPreferences.getInt(KEY_TTS_SPEED, 9);
            // Stored progress p becomes rate (p + 1) / 10: 0 gives 0.1, 9 gives 1.0 and 19 gives
            // 2.0.
            textToSpeech.setSpeechRate((float) (currentSpeechRate + 1.0) / 10);

            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    LOG.info("UtteranceProgressListener - onStart");
                    TTS_IN_PROGRESS = true;
                    // Utterance ids are split on "!": the first part is highlighted, and onDone
                    // reads the second as a number. For example, "a!3" highlights "a" and then
                    // queues fragment 4. Listener callbacks arrive off the main thread, so the
                    // highlight is posted to the UI thread.
                    String[] ids = utteranceId.split("!");
                    ReaderFragmentActivity.this.runOnUiThread(() -> {
                        bookViewFragment.ttsHighlight(ids[0]);
                    });
                }

                @Override
                public void onDone(String utteranceId) {
                    LOG.info("UtteranceProgressListener - onDone");

                    // Advances only while reading is still in progress; a stop clears the flag
                    // first, so a stopped reading ends here.
                    if (TTS_IN_PROGRESS) {
                        String[] ids = utteranceId.split("!");
                        int id = Integer.parseInt(ids[1]);

                        bookViewFragment.addFragmentsToSpeak(id + 1);

                        TTS_IN_PROGRESS = false;
                    }
                    // The fragment highlight is cleared after each utterance, whether or not
                    // reading continues.
                    ReaderFragmentActivity.this.runOnUiThread(() -> {
                       bookViewFragment.clearTTSFragmentHighlight();
                    });
                }

                @Override
                public void onError(String utteranceId) {
                    LOG.error("UtteranceProgressListener - onError");
                }
            });
            // The engine is made by the first read-aloud request, which could not speak before
            // it was ready; that request goes on now.
            bookViewFragment.startTts();
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, v, info);
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) info;
        // Section headers get no menu. The annotation id is read from the tag of the row's snippet
        // view.
        if (acmi.targetView.getId() == R.id.section_header) return;
        switch (v.getId()) {
            case R.id.list_highlights:
                String annotationId = (String)acmi.targetView.findViewById(R.id.textSnippet).getTag();

                // Group 1 (highlights list) offers delete and edit only for non-subscription
                // highlights; group 0 offers delete for bookmarks. onContextItemSelected uses
                // these group ids to tell the lists apart.
                if (!readerViewModel.getHighlightView(annotationId).isSubscription) {
                    menu.add(1, R.id.menu_delete, 0, R.string.Common_Delete);
                    menu.add(1, R.id.menu_edit, 0, R.string.Book_EditNote);
                }
                Log.v(TAG, "annotations list added");
                break;
            case R.id.list_bookmarks:
                Log.v(TAG, "bookmarks list added");
                menu.add(0, R.id.menu_delete, 0, R.string.Common_Delete);
                break;
        }
    }

    private void showHideSettingsWindow() {
        // Lazy init popup window
        if (settingsPopupWindow == null)
        {
            int resource;
            int resGroup;
            int resSelect;
            LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            if (layoutInflater == null) return;
            if(readerViewModel.getBook().bookFormat == Enumerations.BookFormatType.ePub)
            {
                resource = R.layout.popup_menu_epub;
                resGroup = R.id.scrollModeGroup;
                resSelect = R.id.ePubStyleContinuous;
            } else {
                resource = R.layout.popup_menu_pdf;
                resGroup = R.id.layoutToggle;
                int pdfViewMode = sharedPreferences.getInt("pdf_view_mode", 1);
                switch (pdfViewMode){
                    case 2: //pdfViewModeSCrolling
                        resSelect = R.id.pageStyleScroll; break;
                    case 3: //pdfViewModeTwoColumn
                        resSelect = R.id.pageStyleTurn2Col; break;
                    default: // pdfViewModeSingleColumn
                        resSelect = R.id.pageStyleTurn1Col; break;
                }

            }
            View pwView = layoutInflater.inflate(resource, findViewById(R.id.popup_element));
            settingsPopupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            settingsPopupWindow.setOutsideTouchable(true);
            settingsPopupWindow.setContentView(pwView);
            settingsPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            settingToggleUpdate(resGroup, resSelect);
        }

        // Each call shows the window at the top right, offset by the right bar's width and the
        // action bar's height, and refreshes the brightness label from the saved value.
        if (getSupportActionBar() != null && settingsPopupWindow != null)
        {
            settingsPopupWindow.showAtLocation(
                    settingsPopupWindow.getContentView(),
                    Gravity.TOP | Gravity.RIGHT,
                    rightButtonBar.getWidth(),
                    getSupportActionBar().getHeight());
            TextView brightnessLbl = (TextView) settingsPopupWindow.getContentView().findViewById(R.id.lblBrightness);
            int brightness = sharedPreferences.getInt(KEY_BRIGHTNESS, -1);
            brightnessLbl.setText(brightness == -1 ? getString(R.string.Book_BrightnessAuto) : Integer.toString(brightness));
        }

        // For ePub the speech controls are shown and the seek bar is set from the saved rate each
        // time the window opens.
        if (readerViewModel.getBook().bookFormat == Enumerations.BookFormatType.ePub) {
            View pwView = settingsPopupWindow.getContentView();
            int currentSpeechRate = sharedPreferences.getInt(KEY_TTS_SPEED, 9);
            pwView.findViewById(R.id.speechControls).setVisibility(View.VISIBLE);
            SeekBar speechRateBar = pwView.findViewById(R.id.speechRateSeekBar);
            speechRateBar.setProgress(currentSpeechRate);
            speechRateBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The rate is saved when the user releases the bar and applied to a running
                    // engine straight away, with the same (p + 1) / 10 mapping.
                    ReaderFragmentActivity.this.sharedPreferences
                            .edit()
                            .putInt(KEY_TTS_SPEED, seekBar.getProgress())
                            .apply();
                    if (textToSpeech != null){
                        textToSpeech.setSpeechRate((float) (seekBar.getProgress() + 1.0) / 10);
                    }
                }
            });
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        View v = acmi.targetView;
        try {
            String annotationId = (String)v.findViewById(R.id.textSnippet).getTag();
            Log.i(TAG, "annotationId is: " + annotationId);

            if (annotationId != null) {
                // Group 1 edits or deletes a highlight. Group 0 deletes a bookmark by the same
                // snippet-tag id. Any exception is logged, and the item always goes on to super.
                switch (item.getGroupId()) {
                    case 1: // Annotations List Context Menu
                        if (item.getItemId() == R.id.menu_edit) {
                            this.editNote(annotationId);
                            CLICK_FROM_SIDE_BAR = true;
                        } else if (item.getItemId() == R.id.menu_delete) {
                            removeHighlight(annotationId);
                        }
                        break;
                    case 0:  // Bookmark List Context Menu - 0
                        Log.i(TAG, "Deleting annotationId: " + annotationId);
                        readerViewModel.deleteBookmark(annotationId);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error(e.toString());
        }
        return super.onContextItemSelected(item);
    }

    public void removeHighlight(String annotationId) {
        // Subscription highlights cannot be removed. A highlight with a note asks for confirmation
        // first; one without a note is deleted at once.
        if (readerViewModel.getHighlightView(annotationId).isSubscription) {return;}

        if (readerViewModel.getHighlightView(annotationId).hasNote()) {
            String msg = getString(R.string.Book_DeleteNoteWarningMessage);
            DialogHelper.showOkCancelMessage(this, "", msg, (dialog, which) -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    readerViewModel.deleteHighlight(annotationId);
                }
            });
        } else {
            readerViewModel.deleteHighlight(annotationId);
        }
    }

    public void removeHighlightNote() {
        String msg = "++This note will be delete, highlight will be preserved++";
        // Clears the note of the annotation whose id editNote stored, keeping the highlight, and
        // only after the user confirms.
        DialogHelper.showOkCancelMessage(this, "", msg, (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                try {
                    String id = editCardHolder.uuid;
                    readerViewModel.clearHighlightNote(id);
                    closeEditCard();
                } catch (Exception e) {
                    e.printStackTrace();}
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles navigation mode and is still passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if(bookViewFragment != null) {
                toggleNav();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void updateColor(int color){
        if (editCardHolder != null) {
            editCardHolder.hl_text.setBackgroundColor(color);
        }
    }

    @Override
    public void onNoteClicked(HighlightView highlightView, boolean fromSidebar) {
        CLICK_FROM_SIDE_BAR = fromSidebar;
        // On phones the note is found again by id and the bars are hidden; other devices open the
        // dialog directly. Both paths end in showNoteDialog.
        if (layoutSettings.isMobile) {
            editNote(highlightView.annotationId);
            hideNavigationToolbars();
        }
        else {
            showNoteDialog(highlightView);
        }
    }

    public void redrawAnnotations(){
        if (bookViewFragment != null) {
            bookViewFragment.redrawAnnotations();
        }
    }

    @Override
    public void onNetworkAvailable() {
        // Sync runs only on the first availability report after a drop; reports without a prior
        // drop do nothing.
        if (isNetworkDropped) {
            LOG.info("onNetworkAvailable() called");
            isNetworkDropped = false;
            bookViewFragment.executeSync();
        }
    }

    @Override
    public void onNetworkUnavailable() {
        isNetworkDropped = true;
        LOG.error("onNetworkUnavailable() called");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is registered on every resume and paired with the unregister in onPause.
        networkStateReceiver = new NetworkStateReceiver(this);
        networkStateReceiver.addListener(this);
        this.registerReceiver(networkStateReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws; the exception is caught and
        // logged.
        try {
            unregisterReceiver(networkStateReceiver);
            if (networkStateReceiver != null) {
                networkStateReceiver.removeListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean goToPage(String pageNo) {
        // Leading zeros are dropped when the text parses as an integer: "007" becomes "7", while
        // "0a" fails to parse and is kept.
        if (pageNo.startsWith("0")) {
            try {
                //remove leading "0"
                int intValue = Integer.parseInt(pageNo);
                pageNo = Integer.toString(intValue);
            } catch (NumberFormatException ignore) {
            }
        }

        // The book wrapper maps the printed page label to a target; an empty result means the page
        // does not exist, and the user sees a toast instead.
        pageNo = readerViewModel.getBookWrapper().getPageNumberTarget(pageNo);
        if (!pageNo.isEmpty()) {
            Log.i(TAG, "Open book view at page : " + pageNo);
            bookViewFragment.initOpenPageRequest(pageNo);
            hideNavigationToolbars();
            return true;
        }

        Toast.makeText(this, R.string.Book_PageNumberDoesNotExistError, Toast.LENGTH_LONG).show();
        return false;
    }

    public void showPageNumberDialog() {
        String existingPageNumber = btnPageNumber.getText().toString();
        // An empty page label disables the dialog; the label set by setPageNumberLabel is never
        // empty.
        if (Objects.equals(existingPageNumber, "")) {
            return;
        }
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        //set the title at runtime and define custom style
        final float scale = getResources().getDisplayMetrics().density;
        // Dips become pixels with rounding: at density 2.0, 16 gives 32.5, so 32 px, and 19 gives
        // 38.5, so 38 px.
        int paddingPixel = (int) (16 * scale + 0.5f);
        int paddingPixelForTitle = (int) (19 * scale + 0.5f);
        TextView title = new TextView(this);
        title.setText(R.string.Book_GoToPrintedPageHint);
        title.setPadding(paddingPixelForTitle, paddingPixel, paddingPixelForTitle, paddingPixel);
        title.setGravity(Gravity.LEFT);
        title.setTextSize(20);
        title.setTextColor(getResources().getColor(R.color.body_text_color));
        title.setTypeface(FontManager.getTypeface(getApplicationContext(), "fonts/proximanova-regular-webfont.ttf"));

        builder.setCustomTitle(title);

        final EditText input = new EditText(this);
        input.setImeOptions(EditorInfo.IME_ACTION_GO);
        input.setSingleLine(true);
        input.setHint(R.string.Book_Page);
        input.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
        input.setTypeface(FontManager.getTypeface(getApplicationContext(), "fonts/proximanova-regular-webfont.ttf"));
        builder.setView(input);

        builder.setPositiveButton(R.string.Common_OK, (dialogInterface, i) -> {
            String inputPageNumber = input.getText().toString().trim();
            goToPage(inputPageNumber);
        });
        builder.setNegativeButton(R.string.Common_Cancel, (dialogInterface, i) -> dialogInterface.cancel());
        final Dialog dialog = builder.create();

        // The soft keyboard is forced open only on devices with no hardware keyboard.
        boolean hasNoHardKeyboard = getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS;
        input.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && hasNoHardKeyboard) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
        // The keyboard's Go action works like OK and also closes the dialog.
        input.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_GO) {
                String inputPageNumber = v.getText().toString().trim();
                goToPage(inputPageNumber);
                handled = true;
                dialog.dismiss();
            }
            return handled;
        });
        dialog.show();
    }

    void addOrRepositionMarginale(Marginale marginale, float scale, int offsetTop, int webviewPadding) {
        TextView textView = getMarginaleView(marginale.highlightView.annotationId);

        // A missing view is created only for ABSOLUTE positioning; OFFSET updates for notes that
        // have no view yet are ignored. Medium and large tablets get the full-note view; other
        // devices get the icon view.
        if (textView == null) {

            if (marginale.positionType == Marginale.PositionType.OFFSET) {
                return;
            }

            if (layoutSettings.isTabletMd || layoutSettings.isTabletLg) {
                textView = createTabletMarginaleView(marginale);
            }
            else {
                textView = createMobileMarginaleView(marginale);
            }
            marginaliaContentLayout.addView(textView);
        }
        else { //update position top and maybe size

            // An existing view is rebuilt if its type does not suit the current device class or
            // its width differs from marginaliaSizePx. The new top is then stored as the base for
            // later OFFSET adjustments.
            if (marginale.positionType == Marginale.PositionType.ABSOLUTE) {
                //if the view style doesn't match the layout, or its size changed, recreate the view
                int viewType = (int) textView.getTag(R.id.viewType);
                boolean mobileLayoutHasTabletView = (layoutSettings.isMobile || layoutSettings.isTabletSm) && viewType == MARGINALIA_TABLET;
                boolean tabletLayoutHasMobileView = (layoutSettings.isTabletMd || layoutSettings.isTabletLg) && viewType == MARGINALIA_MOBILE;

                boolean needsRecreation = mobileLayoutHasTabletView || tabletLayoutHasMobileView || textView.getWidth() != layoutSettings.marginaliaSizePx;

                if (needsRecreation) {
                    marginaliaContentLayout.removeView(textView);
                    if (layoutSettings.hasPermanentSidebar) {
                        textView = createTabletMarginaleView(marginale);
                    }
                    else {
                        textView = createMobileMarginaleView(marginale);
                    }
                    marginaliaContentLayout.addView(textView);
                }

                //set initial top;  i.e. used to revert marginalia to top of view, before tablet collision checks applied
                textView.setTag(R.id.initialTop, marginale.top);
            }
        }

        // A non-zero left hides the marginale.
        if (marginale.left != 0) {
            textView.setVisibility(View.INVISIBLE);
        }
        else {
            textView.setVisibility(View.VISIBLE);
            // OFFSET subtracts the scroll amount from the stored initial top; ABSOLUTE uses top
            // directly.
            int marginaleTop = (marginale.positionType == Marginale.PositionType.OFFSET) ?
                    (int) textView.getTag(R.id.initialTop) - marginale.top: //scroll adjustment
                    marginale.top;

            // For example, top 100, padding 10, scale 1.5 and offsetTop 30 give y = 110 * 1.5 - 30
            // = 135.
            textView.setY(((marginaleTop + webviewPadding) * scale) - offsetTop);
        }
    }

    /**
     * Shows the note text in a white rectangle tinted with the highlight colour, in a contrasting
     * text colour, at most eight lines long with an ellipsis. The annotation-id, initial-top and
     * view-type tags are what lookup and repositioning rely on. A tap raises the view and opens
     * the note dialog.
     */
    private TextView createTabletMarginaleView(Marginale marginale) {
        TextView marginaleTextView = new AppCompatTextView(this);
        marginaleTextView.setTag(R.id.annotationId, marginale.highlightView.annotationId);
        marginaleTextView.setTag(R.id.initialTop, marginale.top);
        marginaleTextView.setTag(R.id.viewType, MARGINALIA_TABLET);
        marginaleTextView.setText(marginale.highlightView.note);
        LinkifyCompat.addLinks(marginaleTextView, Linkify.ALL);
        marginaleTextView.setTextSize(12);
        marginaleTextView.setMaxLines(8);
        marginaleTextView.setEllipsize(TextUtils.TruncateAt.END);
        marginaleTextView.setPadding(
                layoutSettings.marginaliaPaddingPx,
                layoutSettings.marginaliaPaddingPx,
                layoutSettings.marginaliaPaddingPx,
                layoutSettings.marginaliaPaddingPx);

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.rectangle_white);
        drawable.setColorFilter(new PorterDuffColorFilter(
                (int) CommonUtilities.getAlphaScrubbedHex(marginale.highlightView.colour),
                PorterDuff.Mode.DARKEN));
        marginaleTextView.setBackground(drawable);
        marginaleTextView.setTextColor((int)CommonUtilities.getContrastTextColour(marginale.highlightView.colour));

        marginaleTextView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        marginaleTextView.setOnClickListener(v -> {
            v.bringToFront();
            showNoteDialog(marginale.highlightView);
        });
        return marginaleTextView;
    }

    /**
     * Shows a sticky-note glyph in the icon font inside a tinted circle, marginaliaSizePx square,
     * at 66% opacity and centered horizontally. Its tags and tap behaviour match the tablet view.
     */
    private TextView createMobileMarginaleView(Marginale marginale) {
        TextView marginaleTextView = new AppCompatTextView(this);
        marginaleTextView.setTypeface(faFont);
        marginaleTextView.setTag(R.id.annotationId, marginale.highlightView.annotationId);
        marginaleTextView.setTag(R.id.initialTop, marginale.top);
        marginaleTextView.setTag(R.id.viewType, MARGINALIA_MOBILE);
        marginaleTextView.setText(R.string.fa_sticky_note);
        marginaleTextView.setGravity(Gravity.CENTER);
        marginaleTextView.setTextColor((int)CommonUtilities.getContrastTextColour(marginale.highlightView.colour));
        marginaleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, layoutSettings.marginaliaTextSizeDp);

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.circle_white);
        drawable.setColorFilter(new PorterDuffColorFilter(
                (int) CommonUtilities.getAlphaScrubbedHex(marginale.highlightView.colour),
                PorterDuff.Mode.DARKEN));
        marginaleTextView.setAlpha(0.66f);
        marginaleTextView.setBackground(drawable);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                layoutSettings.marginaliaSizePx, layoutSettings.marginaliaSizePx);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        marginaleTextView.setLayoutParams(params);
        marginaleTextView.setOnClickListener(v -> {
            v.bringToFront();
            showNoteDialog(marginale.highlightView);
        });
        return marginaleTextView;
    }

    /**
     * Linear scan by the annotation-id tag; returns the first match, or null.
     */
    private TextView getMarginaleView(String annotationId) {
        TextView found = null;
        for(int i = 0; i < marginaliaContentLayout.getChildCount(); i++) {
            View child = marginaliaContentLayout.getChildAt(i);
            if(Objects.equals(child.getTag(R.id.annotationId), annotationId)){
                found = (TextView) child;
                break;
            }
        }
        return found;
    }

    /**
     * Removes only the first view with that annotation id.
     */
    void removeMarginale(String annotationId) {
        for(int i = 0; i < marginaliaContentLayout.getChildCount(); i++) {
            View child = marginaliaContentLayout.getChildAt(i);
            if(Objects.equals(child.getTag(R.id.annotationId), annotationId)){
                marginaliaContentLayout.removeViewAt(i);
                break;
            }
        }
    }

    private void setupAnimations() {
        slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left_long);
        slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right_long);
        slideInUp = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
        slideOutDown = AnimationUtils.loadAnimation(this, R.anim.slide_out_down);

        // Both fades last 500 ms. The fade-in makes the bar visible as it starts so it can be
        // drawn while fading in.
        fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(500);

        fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(500);

        fadeIn.setAnimationListener( new Animation.AnimationListener()
        {
            @Override public void onAnimationStart(Animation animation) { navigationBar.setVisibility(View.VISIBLE); }
            @Override public void onAnimationEnd(Animation animation) { }
            @Override public void onAnimationRepeat(Animation animation) { }
        });

        // The fade-out raises the fading flag, which blocks toggleNavigationToolbars, and at the
        // end sets the bar GONE and lowers the flag.
        fadeOut.setAnimationListener( new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) { navigationBarIsFadingOut = true;}
            @Override public void onAnimationEnd(Animation animation) {
                navigationBar.setVisibility(View.GONE);
                navigationBarIsFadingOut = false;
            }
            @Override public void onAnimationRepeat(Animation animation) { }
        });
    }

    void cancelAutoHide() {
        // Checks for null because it may be called before onCreate has created the handler and
        // runnable.
        if (activityHandler != null && exitNavModeRunnable != null) {
            activityHandler.removeCallbacks(exitNavModeRunnable);
        }
    }

    /**
     * The view fields are filled by its binding class, and uuid by editNote. keyListener keeps the
     * note field's original key listener.
     */
    class EditCardHolder {
        TextView hl_text;
        EditText note_text;
        TextView btnSave;
        TextView editNoteTitle;
        String uuid;
        KeyListener keyListener;
        View layout;

        EditCardHolder(View view) {
            layout = view;
            ButterKnife.bind(this, view);
            keyListener = note_text.getKeyListener();
        }
    }

    void makeRoomForActionBar(boolean actionBarOn) {
        // Turning the offset on does nothing while the bars are visible.
        if(actionBarOn && isInNavigationMode()) {
            return;
        }

        int yOffset = 0;
        if(actionBarOn) {
            TypedValue tv = new TypedValue();
            if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            {
                // The action bar height is resolved in pixels and made negative to pull the
                // content up. For example, 56 dp at density 3 gives 168, so the top margin becomes
                // -168. Turning the offset off resets the margin to 0.
                yOffset = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
                yOffset *= -1; //Negative -> push up/out. Positive -> push down/in
            }
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)contentWrapper.getLayoutParams();
        lp.topMargin = yOffset;
        contentWrapper.setLayoutParams(lp);
    }
}
