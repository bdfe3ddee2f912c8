/*
 * Hosts an EPUB reader inside a WebView: a reader HTML skeleton is loaded from the app assets, and
 * ReadiumJSApi then drives the JavaScript reader for opening books, turning pages, settings,
 * highlights and text-to-speech lookups. JavaScript reports back through EpubInterface, which is
 * exposed to the page as "LauncherUI"; that code runs off the UI thread and hands view work to
 * runOnUiThread. EpubWebViewClient intercepts every resource request. It serves injected scripts
 * and some assets itself and redirects manifest items to a local HTTP server. The expected order
 * is onCreateView (web view, clients and JS wrapper), then onActivityCreated (book data and
 * skeleton load), then initOpenPageRequest or navigateToReadingLocation, then location and page
 * callbacks that update the shared spine, pagination, scroll and search state. Taps go through a
 * Handler with a delay so that highlight and link clicks can cancel them.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.data.book.model.EpubReadingLocation;
import com.lorvilin.books.app.android.data.book.model.Marginale;
import com.lorvilin.books.app.android.data.book.model.Page;
import com.lorvilin.books.app.android.data.book.model.PaginationInfo;
import com.lorvilin.books.app.android.data.book.model.ReadingLocation;
import com.lorvilin.books.app.android.data.book.model.ViewerSettings;
import com.lorvilin.books.app.android.data.db.entity.HighlightCategory;
import com.lorvilin.books.app.android.data.db.entity.HighlightView;
import com.lorvilin.books.app.android.data.search.BookSearchService;
import com.lorvilin.books.app.android.data.search.model.SearchResult;
import com.lorvilin.books.app.android.ui.common.NavigationController;
import com.lorvilin.books.app.android.ui.custom.CustomWebView;
import com.lorvilin.books.app.android.ui.custom.OnSwipeTouchListener;
import com.lorvilin.books.app.android.util.EpubServer;
import com.lorvilin.books.app.android.util.Objects;
import com.lorvilin.books.app.android.util.TexidiumLogger;
import com.lorvilin.books.app.android.util.TextDrawable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.EPub3;
import org.readium.sdk.android.ManifestItem;
import org.readium.sdk.android.SdkErrorHandler;
import org.readium.sdk.android.SpineItem;

/**
 * Implements CustomWebView.Callback and ViewScrolledCallback for web view events, Handler.Callback
 * so delayed tap messages land in handleMessage, and SdkErrorHandler so it can register itself
 * globally with EPub3 for the fragment's lifetime.
 */
public class WebViewFragment extends BaseBookFragment implements CustomWebView.Callback, Handler.Callback, SdkErrorHandler, CustomWebView.ViewScrolledCallback {
    /**
     * Passed as the final argument to every addOrRepositionMarginale call, in both the absolute
     * and the scroll-offset marginalia paths.
     */
    private static final int LINE_HEIGHT_MARGINALE_ADJ = 8;
    /**
     * Static and therefore shared by all instances. stopTTSAndContinue sets it true when speech
     * was interrupted, and the next onLocationChanged restarts speech and clears it; onCreate
     * resets it so a new reader never resumes old speech.
     */
    public static boolean RESUME_TTS = false;
    /**
     * Read only by the next and previous chapter buttons; while it is true those buttons log a
     * warning and do nothing.
     */
    public static boolean SPINE_CHANGE_IN_PROGRESS = false;
    private static final String TAG = WebViewFragment.class.getSimpleName();
    /**
     * Message codes for the handler. CLICK_ON_WEBVIEW is posted with a delay on a single tap, and
     * CLICK_ON_URL and CLICK_ON_HIGHLIGHT cancel it.
     */
    private static final int CLICK_ON_WEBVIEW = 1;
    private static final int CLICK_ON_URL = 2;
    /**
     * Built with this fragment as its callback, so every message and posted runnable runs on the
     * looper of the thread that constructs the fragment.
     */
    private final Handler handler = new Handler(this);

    // JSON keys exchanged with the reader JS layer
    private static final String KEY_EPUB_DATA = "epubdata";
    private static final String KEY_SUCCESS = "success";
    private static final String KEY_TEXT_SNIPPET = "textSnippet";
    private static final String KEY_CFI = "cfi";
    private static final String KEY_CONTENT_CFI = "contentCFI";
    /**
     * Also used as the shared preferences key under which the font scale percentage is persisted.
     */
    private static final String KEY_FONT_SCALE_PERCENT = "fontsize";
    private static final String KEY_SELECTIONTEXT = "selectionText";
    private static final String KEY_IDREF = "idref";
    private static final String KEY_ANNOTATION_ID = "annotationId";
    /**
     * Assigned in onCreate and null before it, so logging calls through LOG need onCreate to have
     * run.
     */
    TexidiumLogger LOG;
    /**
     * Taken from the view model in onActivityCreated. openBook, cleanResourceUrl and request
     * interception all read bookPackage from it, so none of them can work before that point.
     */
    EPubData ePubData;
    @BindView(R.id.webview_frameLayout)
    public View mInternalWebviewLayout;
    @BindView(R.id.webViewInternal)
    public WebView mInternalWebview;
    @BindView(R.id.webview)
    public CustomWebView mWebview;
    @BindView(R.id.page_change_pb)
    public View mPageChangePb;
    @BindView(R.id.iv_bookmark_flag)
    public ImageView mBookmarkFlag;
    /**
     * Starts at 2, then becomes the display density in onActivityCreated, and afterwards the web
     * view's reported zoom in onScaleChanged. Double tap compares it against 3.0, and marginalia
     * placement is scaled by it.
     */
    float mLastScale = 2;
    /**
     * Font scale in percent, kept within 35..350 by adjustFontSize, with 100 as the default.
     */
    int mCurrentScale;
    /**
     * Set by updateNavFlags from each location change; onBackPressed uses it to decide whether
     * back goes to the JS history.
     */
    private boolean mHasBackStack = false;
    EpubWebViewClient mWebViewClient;
    /**
     * Time of the last annotation click in epoch milliseconds; a delayed tap handled within 1000
     * ms of it is ignored.
     */
    private long mAnnotationClickedMilis = 0;
    private static final int CLICK_ON_HIGHLIGHT = 3;
    ViewerSettings.ScrollMode mViewMode;
    private String mSpineRef;
    /**
     * Spine position of the first open page, taken from onOpenPage; the chapter buttons navigate
     * relative to these two indexes.
     */
    private int mCurrentSpineItemIndex;
    private int mSpineItemPageIndex = 0;
    /**
     * Raw JSON of the last clicked annotation. onCopy, removeCurrentAnnotation and
     * getCurrentAnnotationID read its annotationId; it stays null until a highlight is clicked.
     */
    private JSONObject mCurrentClickedAnnotation;
    private ReadiumJSApi mReadiumJSApi;
    private String mCurrentIdref;
    private PaginationInfo mCurrentPaginationInfo;
    /**
     * Only kept equal to mCurrentSpineItemIndex after each page open.
     */
    private int mPreviousSpineItemIndex;
    Animation mSlideLeft;
    Animation mSlideRight;
    /**
     * Scroll positions reported by the JS layer for marginalia, where -1 means "not known yet".
     * initialScrollTop is the baseline captured with the last offset query, and lastScrollTop
     * filters out repeated events.
     */
    private int initialScrollTop = -1, lastScrollTop = -1;
    /**
     * Set to queue a marginalia reposition for the next onLocationChanged, after layout has
     * settled at the new location.
     */
    private boolean repositionMarginaliaOnLocationChange;

    private static final String READER_SKELETON = "file:///android_asset/reader.html";

    /**
     * Immutable snapshot that is rebuilt whenever scale or scroll mode changes; openBook receives
     * the current snapshot.
     */
    private ViewerSettings mViewerSettings;
    private static final String ASSET_PREFIX = "file:///android_asset/";
    private static final String PAYLOAD_ANNOTATIONS_CSS_ASSET = "Kaizen-shared-js/annotations.css";


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public WebViewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The logger is obtained here, before any view or JS callback can use it.
        LOG = TexidiumLogger.getInstance();
        mPreviousSpineItemIndex = 0;
        // A new fragment never resumes speech left over from an earlier instance.
        RESUME_TTS = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_web_view, container, false);
        ButterKnife.bind(this, rootView);

        // Single-column layout keeps the reader page from being reflowed by the WebView's own text
        // wrapping.
        mWebview.getSettings()
                .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebview.setCustomCallback(this);
        mWebview.setViewScrolledCallback(this);
        setSpinnerVisibility(true, View.VISIBLE);

        // The bookmark flag is an icon-font glyph drawn at size 50 in the app's green; it stays
        // hidden until showBookmarkFlag(true).
        TextDrawable drawable = new TextDrawable(getContext(), R.string.fa_bookmark);
        drawable.setTextSize(50);
        drawable.setTextColor(getResources().getColor(R.color.texidium_green));
        mBookmarkFlag.setImageDrawable(drawable);
        mBookmarkFlag.setVisibility(View.GONE);


        // Must run before the cache clearing and before the touch listener because it enables
        // JavaScript, installs both clients and adds the "LauncherUI" bridge.
        initWebView();

        mWebview.clearCache(true);
        mWebview.clearHistory();

        // Falls back to 100 percent when preferences are unavailable or hold no value.
        mCurrentScale = sharedPreferences != null ? sharedPreferences.getInt(KEY_FONT_SCALE_PERCENT, 100) : 100;

        // Sets the initial mode. On a fresh fragment mViewMode is null, so this always counts as a
        // change, and it also resets the view model's reading location.
        updateViewMode(ViewerSettings.ScrollMode.DOCUMENT);
        // The snapshot takes single spread mode, the mode and scale set just above, and a constant
        // 20.
        mViewerSettings = new ViewerSettings(ViewerSettings.SyntheticSpreadMode.SINGLE, mViewMode, mCurrentScale, 20);

        if (this.isAdded() && null != sharedPreferences && sharedPreferences.contains(KEY_FONT_SCALE_PERCENT)) {
            mCurrentScale = sharedPreferences.getInt(KEY_FONT_SCALE_PERCENT, 100);
        }

        // this is the boundary between Android and the (common) JS world (wrapped by the following class)
        mReadiumJSApi = new ReadiumJSApi(new JavascriptLoader());

        mWebview.onFinishTemporaryDetach();

        // Detect swipes and taps on page
        mWebview.setOnTouchListener(new OnSwipeTouchListener(mWebview.getContext()) {
            @Override
            public void onSwipeLeft() {
                // True when nothing was speaking, or when the activity's stopSpeaking returned 0.
                boolean swipe_ok = stopTTSAndContinue();
                if (null == mActionMode && swipe_ok) {
                    // A left swipe plays the slide-out-left animation and asks the JS reader to
                    // open the page on the right.
                    mWebview.startAnimation(mSlideLeft);
                    mReadiumJSApi.openPageRight();
                    setSpinnerVisibility(false, View.VISIBLE);
                }
            }

            @Override
            public void onSwipeRight() {
                boolean swipe_ok = stopTTSAndContinue();
                if (null == mActionMode && swipe_ok) {
                    // The mirror of the left swipe: slide-out-right animation, then the page on
                    // the left.
                    mWebview.startAnimation(mSlideRight);
                    mReadiumJSApi.openPageLeft();
                    setSpinnerVisibility(false, View.VISIBLE);
                }
            }

            @Override
            public void onSingleTap() {
                // Delayed so that a highlight or link click can cancel it
                if (mInternalWebviewLayout.getVisibility() != View.VISIBLE && !ignoreNextSingleTapAction)
                    handler.sendEmptyMessageDelayed(CLICK_ON_WEBVIEW, 500);
                ignoreNextSingleTapAction = false; // reset flag regardless
            }

            @Override
            public void onDoubleTap() {
                // Past 3.0 the view zooms out repeatedly until zoomOut returns false, which means
                // fully zoomed out; otherwise it zooms in one step. For example, at density 2.0 a
                // double tap zooms in.
                if (mLastScale > 3.0) {
                    while (mWebview.zoomOut()) {
                        Log.d(TAG, "Zooming out");
                    }
                } else {
                    mWebview.zoomIn();
                }
            }
        });

        // The inflated root is passed as the container argument, and the base class's result is
        // what gets returned as the fragment view.
        return super.onCreateView(inflater, (ViewGroup) rootView, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void setSpinnerVisibility(boolean show, int visibility) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the view model's book wrapper to hold EPubData; everything that reads
        // ePubData depends on this assignment.
        ePubData = (EPubData) readerViewModel.getBookWrapper().getBookData();

        // Registers this fragment as the process-wide EPub3 error handler; onDestroy clears it
        // again.
        EPub3.setSdkErrorHandler(this);

        // Loads the reader skeleton. Its JS later calls onReaderInitialized through the bridge,
        // and only after that can books be opened.
        mWebview.loadUrl(READER_SKELETON); // Init reader.js skeleton


        readerViewModel.resetStateOnRestart();

        if (null != getActivity()) {
            // Density becomes the starting zoom value until the web view reports a real scale
            // change.
            mLastScale = getActivity().getResources().getDisplayMetrics().density;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");

        FragmentActivity context = getActivity();
        boolean paused = mWebview != null;
        // On Android N and later in multi-window mode the WebView is not paused, so the reader
        // keeps running while another window has focus.
        if (context != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && context.isInMultiWindowMode()) {
            // Ignore pause request to accommodate native multi-window
            paused = false;
        }

        if (paused) {
            mWebview.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Remove static delegate on epub subsystem
        EPub3.m_SdkErrorHandler = null;

        // Explicit WebView cleanup
        if (null != mWebview) {
            // Reloads the skeleton, detaches the view from its parent, clears it and destroys it.
            // Setting the field to null makes later callbacks that check mWebview skip their work.
            mWebview.loadUrl("file:///android_asset/reader.html");
            ViewGroup parent = (ViewGroup) mWebview.getParent();
            if (parent != null) {
                parent.removeView(mWebview);
            }

            mWebview.removeAllViews();
            mWebview.clearCache(true);
            mWebview.clearHistory();

            mWebview.destroy();
            mWebview = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // onDestroy may already have nulled the web view, hence the check.
        if (null != mWebview) {
            mWebview.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initOpenPageRequest(String openPageRequestData) {
        if (mReadiumJSApi == null) {
            return;
        }

        try {
            setSpinnerVisibility(true, View.VISIBLE);
            ePubData.openPageRequest = EpubReadingLocation.fromJSON(openPageRequestData);
            mReadiumJSApi.openBook(ePubData.bookPackage, mViewerSettings, ePubData.openPageRequest, mIngestionTasks);
        } catch (JSONException ex) {
            LOG.error("com.lorvilin.books.app.android.util.Constants.OPEN_PAGE_REQUEST_DATA must be a valid JSON object: " + ex.getMessage());
        }
    }

    @Override
    public void navigateToReadingLocation(ReadingLocation readingLocation, ReadingLocation previousLocation) {
        if (!(readingLocation instanceof EpubReadingLocation)) {
            return;
        }

        EpubReadingLocation epubReadingLocation = (EpubReadingLocation)readingLocation;
        EpubReadingLocation previousEpubReadingLocation = (EpubReadingLocation)previousLocation;

        boolean forceOpen;

        if (null == previousEpubReadingLocation
            || epubReadingLocation.idref == null
            || epubReadingLocation.idref.isEmpty()
            || !Objects.equals(epubReadingLocation.idref, previousEpubReadingLocation.idref)) {
            forceOpen = true;
        } else {
            forceOpen = false;
        }

        setSpinnerVisibility(true, View.VISIBLE);
        // Runs before either path so that highlights of an older search result are removed before
        // the new result's are added.
        removeSearchHighlights();

        if (forceOpen) {

            mReadiumJSApi.openBook(ePubData.bookPackage,
                    mViewerSettings,
                    epubReadingLocation,
                    mIngestionTasks);
        } else {

            // Added before the jump because the spine item is already loaded; on a full reopen
            // they are added later by onOpenPage.
            addSearchHighlights();

            mReadiumJSApi.openSpineItemElementCfi(epubReadingLocation.idref, epubReadingLocation.cfi);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (!hideAnnotationMenu()) {
            if (mHasBackStack) {
                stopTTSAndContinue();
                mReadiumJSApi.navigateBack();
                return true;
            } else if (getIsInternalLinkOpen()) {
                return true;
            }
        } else {
            // Back only closed the selection menu.
            return true;
        }
        return false;
    }

    @Override
    public void onCopy(ActionModeType mode) {

        try {
            if (mode == ActionModeType.EDIT || mode == ActionModeType.READ_ONLY) {
                String annotationID = mCurrentClickedAnnotation.getString(KEY_ANNOTATION_ID);
                HighlightView currentHighlight = readerViewModel.getHighlightView(annotationID);
                copyTextToClipboardWithAttribution(currentHighlight.textSnippet);
            } else {
                mReadiumJSApi.getCurrentSelectionText(this::onCopySelectedText);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    void onCopySelectedText(String selectionJson) {
        copyTextToClipboardWithAttribution(extractSelectionText(selectionJson));
    }
    /**
     * Returns an empty string when the JSON cannot be parsed or has no selectionText.
     */
    private String extractSelectionText(String selectionJson) {
        String selectedText = "";
        try {
            JSONObject info = new JSONObject(selectionJson);
            selectedText = info.getString("selectionText");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return selectedText;
    }

    @Override
    public String addHighlight(boolean saveOnCreate) {
        if (saveOnCreate) {
            mShouldHighlightOnDestroyActionMode = false;
        }

        String annotationID = UUID.randomUUID().toString();
        ValueCallback<String> callback = saveOnCreate ? this::onSelectionHighlightAddedEditNote : this::onSelectionHighlightAdded;

        HighlightCategory currentCategory = readerViewModel.getCurrentHighlightCategory();
        // Uses the colour of the highlight category currently selected in the view model.
        mReadiumJSApi.addSelectionHighlight(annotationID, currentCategory.colour, false, true, callback);

        return annotationID;
    }

    /**
     * currentSearchResult is the result that should be shown, and renderedSearchResult is the one
     * whose transient highlights are currently in the page. When the two are equal, neither add
     * nor remove does anything.
     */
    private SearchResult currentSearchResult;
    private SearchResult renderedSearchResult;

    /**
     * Adds one transient highlight per location of the current result, with IDs of the form
     * FragmentId-index. For example, FragmentId 42 with three locations gives "42-0", "42-1" and
     * "42-2". A null location array leaves nothing marked as rendered.
     */
    private void addSearchHighlights() {

        if (currentSearchResult == null || Objects.equals(renderedSearchResult, currentSearchResult)) {
            return;
        }

        ReadingLocation[] readingLocations = readerViewModel.getReadingLocationsFromSearchResult(currentSearchResult);

        if (readingLocations == null) {
            return;
        }

        for (int ix = 0; ix < readingLocations.length; ix++) {
            EpubReadingLocation epubReadingLocation = (EpubReadingLocation)readingLocations[ix];
            mReadiumJSApi.addTransientHighlight(epubReadingLocation.cfi, Integer.toString(currentSearchResult.FragmentId) + "-" + String.valueOf(ix));
        }

        renderedSearchResult = currentSearchResult;
    }
    /**
     * Rebuilds the same FragmentId-index IDs from the rendered result's locations, so the ID
     * scheme must match addSearchHighlights exactly. Afterwards nothing counts as rendered, which
     * lets the following add draw the current result.
     */
    private void removeSearchHighlights() {
        if (renderedSearchResult == null || Objects.equals(renderedSearchResult, currentSearchResult)) {
            return;
        }

        ReadingLocation[] readingLocations = readerViewModel.getReadingLocationsFromSearchResult(renderedSearchResult);

        for (int ix = 0; ix < readingLocations.length; ix++) {
            mReadiumJSApi.removeTransientHighlight(Integer.toString(renderedSearchResult.FragmentId) + "-" + String.valueOf(ix));
        }

        renderedSearchResult = null;
    }

    /**
     * Persists the highlight first so that the note editor receives the stored HighlightView; a
     * null result is passed through when the JS reported failure.
     */
    void onSelectionHighlightAddedEditNote(String json) {
        HighlightView highlight = processSelectionHighlight(json);

        // Keep after persistence adds the highlight
        ReaderFragmentActivity activity = (ReaderFragmentActivity) getActivity();
        if (null != activity) {
            activity.editNote(highlight);
        }
    }

    void onSelectionHighlightAdded(String json) {
        processSelectionHighlight(json);
    }

    /**
     * Returns null unless the JS reply has success true, an annotation ID and a non-empty content
     * CFI. A parse error part-way through leaves later fields null and so also yields null. On
     * success the highlight is created through the view model at the idref plus CFI location.
     */
    HighlightView processSelectionHighlight(String json) {
        String idrefStr = null;
        String cfiStr = null;
        String annotationID = null;
        String selectedText = null;
        boolean success = false;

        try {
            JSONObject data = new JSONObject(json);
            success = data.getBoolean(KEY_SUCCESS);

            if (success) {
                cfiStr = data.getString(KEY_CONTENT_CFI);
                idrefStr = data.getString(KEY_IDREF);
                annotationID = data.getString(KEY_ANNOTATION_ID);
                selectedText = data.getString(KEY_SELECTIONTEXT);
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        if (success && annotationID != null && cfiStr != null && !cfiStr.isEmpty()) {
            EpubReadingLocation readingLocation = EpubReadingLocation.fromIdrefAndCfi(idrefStr, cfiStr);
            return readerViewModel.createHighlight(readingLocation, selectedText, annotationID, getActivity());
        }

        return null;
    }

    /**
     * Initializes a web view.
     */
    private void initWebView() {
        // JavaScript runs in both views. From Jelly Bean on, only the main reader view lets
        // file-URL pages reach any origin, which the skeleton loaded from assets needs; the
        // internal-link view is refused that access.
        mWebview.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebview.getSettings().setAllowUniversalAccessFromFileURLs(true);
            mInternalWebview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        // The internal-link view gets pinch zoom without on-screen zoom buttons.
        mInternalWebview.getSettings().setBuiltInZoomControls(true);
        mInternalWebview.getSettings().setDisplayZoomControls(false);
        mInternalWebview.getSettings().setJavaScriptEnabled(true);

        // A single client instance serves both web views, so request interception applies to both;
        // onScaleChanged filters by view ID so that only the main view updates the scale.
        EpubWebViewClient mWebViewClient = new EpubWebViewClient();

        EpubWebChromeClient mWebChromeClient = new EpubWebChromeClient();
        this.mWebViewClient = mWebViewClient;

        mWebview.setWebViewClient(mWebViewClient);
        mWebview.setWebChromeClient(mWebChromeClient);

        mInternalWebview.setWebViewClient(mWebViewClient);
        mInternalWebview.setWebChromeClient(mWebChromeClient);

        // JS calls the EpubInterface methods through the global name "LauncherUI".
        mWebview.addJavascriptInterface(new EpubInterface(), "LauncherUI");

        // Slide animations are played on the main view before swipe page turns and chapter jumps.
        mSlideLeft = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left);
        mSlideRight = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
    }

    @Override
    public void showBookmarkFlag(boolean show) {
        if (mBookmarkFlag != null) {
            mBookmarkFlag.setVisibility((show) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void createBookmark() {
        if (mReadiumJSApi == null) {
            return;
        }

        // Asks JS for the current location data; the answer goes to onBookmarkCurrentPage
        // asynchronously.
        mReadiumJSApi.getCurrentLocationData(true, true, this::onBookmarkCurrentPage);
    }

    /**
     * Expects a firstVisibleCfi object and a textSnippet. If either idref or cfi is missing, no
     * bookmark is created, and JSON errors are only printed.
     */
    void onBookmarkCurrentPage(String json) {
        String KEY_FIRST_VISIBLE_CFI = "firstVisibleCfi";

        LOG.info("onBookmarkCurrentPage: " + json);

        try {
            JSONObject data = new JSONObject(json);
            EpubReadingLocation position = EpubReadingLocation.fromJSON(data.getJSONObject(KEY_FIRST_VISIBLE_CFI));

            if (position.idref == null || position.cfi == null) {
                return;
            }

            position.textSnippet = data.getString(KEY_TEXT_SNIPPET);

            readerViewModel.createBookmark(position);

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void deleteBookmark() {
        readerViewModel.deleteBookmark();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancelInternalWebFrag:
                // The cancel button closes the internal-link overlay; the returned flag is not
                // needed here.
                getIsInternalLinkOpen();
                break;
            case R.id.btnFontUp:
                // Each font button changes the scale by 5 percentage points, and marginalia are
                // repositioned because text reflow moves the highlights.
                adjustFontSize(5);
                repositionMarginalia();
                break;
            case R.id.btnFontDown:
                adjustFontSize(-5);
                repositionMarginalia();
                break;
            case R.id.ePubStyleContinuous:
                reloadPageWithViewMode(ViewerSettings.ScrollMode.DOCUMENT);
                break;
            case R.id.ePubStyleAuto:
                reloadPageWithViewMode(ViewerSettings.ScrollMode.AUTO);
                break;
            case R.id.btnNextChapter:
                if (!SPINE_CHANGE_IN_PROGRESS) {
                    try {
                        stopTTSAndContinue();
                        setSpinnerVisibility(true, View.VISIBLE);
                        Log.d(TAG, "Going to the next chapter");
                        mWebview.startAnimation(mSlideRight);
                        // The next chapter is the spine item after the current one. Past the last
                        // item, get throws, the exception is caught and the spinner is hidden.
                        String idRef = ((SpineItem) ePubData.bookPackage.getSpineItems().get(mCurrentSpineItemIndex + 1)).getIdRef();
                        mReadiumJSApi.openSpineItemPage(idRef, 0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        setSpinnerVisibility(false, View.GONE);
                    }
                } else {
                    Log.w(TAG, "Spine change is already true, spine won't change");
                }
                break;
            case R.id.btnPrevChapter:
                if (!SPINE_CHANGE_IN_PROGRESS) {
                    setSpinnerVisibility(true, View.VISIBLE);
                    Log.d(TAG, "Going to the previous chapter");
                    // On the first page of a spine item this goes to the previous item; otherwise
                    // it goes to page 0 of the current item. For example, item 4 on page 0 opens
                    // item 3 page 0, while item 4 on page 2 opens item 4 page 0.
                    int currentItemIndex = mCurrentSpineItemIndex;
                    if (mSpineItemPageIndex == 0) {
                        currentItemIndex -= 1;
                    }
                    try {
                        stopTTSAndContinue();
                        String idRef = ((SpineItem) ePubData.bookPackage.getSpineItems().get(currentItemIndex)).getIdRef();
                        mWebview.startAnimation(mSlideLeft);
                        mReadiumJSApi.openSpineItemPage(idRef, 0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        setSpinnerVisibility(false, View.GONE);
                    }
                } else {
                    Log.w(TAG, "Spine change is already true, spine won't change");
                }
                break;
            case R.id.btnSave:
                // The note is saved before the highlight's note styling is updated, because the
                // style is taken from the saved highlight.
                saveNote();
                updateHighlightNoteStyle();
                break;
            case R.id.btnDelete:
                if (getActivity() == null) return;
                ((ReaderFragmentActivity) getActivity()).removeHighlightNote();
                break;
            case R.id.btnColor:
                onColorClicked();
                break;
        }
    }

    /**
     * A delta of exactly 100 means "reset to 100 percent", not "add 100". Other deltas are clamped
     * to 35..350; for example 100+5 gives 105, 348+5 gives 350 and 38-5 gives 35. The value is
     * persisted, pushed to JS, and highlights are redrawn.
     */
    private void adjustFontSize(int delta) {
        int absSize;
        if (delta == 100) {
            // 100 -> reset font scale
            absSize = 100;
        } else {
            // [35 .. default (100) .. 350]
            int oldSize = sharedPreferences.getInt(KEY_FONT_SCALE_PERCENT, 100);
            int newSize = oldSize + delta;
            absSize = Math.max(Math.min(newSize, 350), 35);
        }

        sharedPreferences.edit().putInt(KEY_FONT_SCALE_PERCENT, absSize).apply();

        mCurrentScale = absSize;
        updateViewerSettings(true);
        mReadiumJSApi.redrawHighlights();
    }

    /**
     * Recreates the current viewer settings snapshot object.
     * The new settings are passed to {@link ReadiumJSApi} only
     * when the updatePages parameter is true.
     *
     * @param updatePages
     * toggle whether to update settings in {@link ReadiumJSApi} or not
     */
    private void updateViewerSettings(boolean updatePages) {
        // Any running speech is stopped before settings change, and RESUME_TTS is set so it
        // restarts on the next location change.
        if (ReaderFragmentActivity.TTS_IN_PROGRESS) {
            stopTTSAndContinue();
        }

        // updatePages false is used by reloadPageWithViewMode, which passes the new snapshot to
        // openBook itself.
        mViewerSettings = new ViewerSettings(ViewerSettings.SyntheticSpreadMode.SINGLE, mViewMode, mCurrentScale, 20);
        if (updatePages) {
            // update SettingsData of ReadiumJSApi
            mReadiumJSApi.updateSettings(mViewerSettings);
        }
    }

    @Override
    public boolean handleSdkError(String error, boolean isSevereEpubError)
    {
        LOG.error("ePub3.handleSdkError: " + error);
        LOG.error("ePub3.handleSdkError: isSevereEpubError: " + isSevereEpubError);

        return true;
    }

    /**
     * Turns a resource URL into a path relative to the package base path,
     * stripping the local HTTP host, asset or file prefix.
     *
     * @param url
     * full resource path as-is
     *
     * @param keepFragmentAndQuery
     * keep or remove fragment (#) and query string (?)
     */
    private String cleanResourceUrl(String url, boolean keepFragmentAndQuery) {
        String res = url;
        if (res.startsWith("http://127.0.0.1:8080")) {
            res = res.replaceFirst("http://127.0.0.1:8080", ""); // first occurence (not last)
        }
        else if (res.startsWith(ASSET_PREFIX)) {
            res = res.replaceFirst(ASSET_PREFIX, "");
        }
        else {
            res = res.replaceFirst("file://", ""); // first occurence only
        }

        String opfBasePath = ePubData.bookPackage.getBasePath();

        // Both values are given a leading slash so the prefix test works whether or not either one
        // had one.
        if (opfBasePath.charAt(0) != '/') {
            opfBasePath = "/" + opfBasePath;
        }

        if (res.charAt(0) != '/') {
            res = "/" + res;
        }

        if (res.startsWith(opfBasePath)) {
            res = res.substring(opfBasePath.length());
        }

        if (res.charAt(0) == '/') {
            res = res.substring(1);
        }

        if (!keepFragmentAndQuery) {
            // The query is cut before the fragment, so "a.css?v=2#x" becomes "a.css".
            int iQuery = res.indexOf('?');
            if (iQuery >= 0) {
                res = res.substring(0, iQuery);
            }
            int iFragment = res.indexOf('#');
            if (iFragment >= 0) {
                res = res.substring(0, iFragment);
            }
        }

        return res;
    }

    /**
     * Only the first character matters, and 'Y' means a JS back stack exists. An empty value
     * throws, which is caught, and the previous flag is kept.
     */
    private void updateNavFlags(String value) {
        try {
            mHasBackStack = value.charAt(0) == 'Y';
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Bridge callbacks arrive off the UI thread, so the overlay view is touched inside
     * runOnUiThread. The overlay loads the link with a wide viewport in overview mode, is made
     * visible, and navigation mode is exited.
     */
    public void showInternalLink(final String href) {
        getActivity().runOnUiThread(() -> {
            if (mInternalWebview != null) {
                mInternalWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                mInternalWebview.getSettings().setLoadWithOverviewMode(true);
                mInternalWebview.getSettings().setUseWideViewPort(true);
                mInternalWebview.loadUrl(href);
                mInternalWebviewLayout.setVisibility(View.VISIBLE);
                ReaderFragmentActivity readerActivity = (ReaderFragmentActivity) getActivity();
                if (null != readerActivity) {
                    readerActivity.exitNavigationMode();
                }
            }
        });
    }


    /**
     * Despite the getter name, it closes an open overlay and blanks its page, returning true; it
     * returns false when nothing was open.
     */
    public boolean getIsInternalLinkOpen() {
        // Note that webview is retained until end of life of WebViewFragment
        if (null != mInternalWebviewLayout && mInternalWebviewLayout.getVisibility() == View.VISIBLE) {
            mInternalWebviewLayout.setVisibility(View.GONE);
            mInternalWebview.loadUrl("about:blank");
            return true;
        } else {
            return false;
        }
    }

    public boolean getHasBackStack() {
        return mHasBackStack;
    }

    @Override
    public void removeCurrentAnnotation() {
        try {
            String annotationID = mCurrentClickedAnnotation.getString("annotationId");
            ((ReaderFragmentActivity) getActivity()).removeHighlight(annotationID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void clearFocus() {
        if (null != mWebview) {
            mWebview.clearFocus();
        }
    }

    @Override
    public ActionMode getActionMode() {
        // SelectionActionModeCallback
        if (null == getView()) {
            return null;
        }

        ReaderFragmentActivity readerActivity = (ReaderFragmentActivity) getActivity();
        if (null != readerActivity) {
            readerActivity.exitNavigationMode();
        }

        if (null != mActionMode && mActionModeActive) {
            // Action Menu already active
            return null;
        }

        // Start periodic text selection check / tracker
        final WebViewFragment self = this;
        handler.postDelayed(() -> self.pollWebViewTextSelection(), 1000);

        mActionModeCallback = new BaseBookFragment.CustomActionModeCallback(ActionModeType.CREATE);
        return ((ViewParent) getView()).startActionModeForChild(mWebview, mActionModeCallback);
    }

    /**
     * Reschedules itself every 1000 ms for as long as the action mode stays active, and stops on
     * the first check after it closes.
     */
    private void pollWebViewTextSelection() {
        if (null != mActionMode && mActionModeActive) {
            refreshTextSelection();
            final WebViewFragment self = this;
            handler.postDelayed(() -> self.pollWebViewTextSelection(), 1000);
        }
    }

    @Override
    public void refreshTextSelection() {
        if (null == mReadiumJSApi) {
            return;
        }
        mReadiumJSApi.getCurrentSelectionText(selectionJson -> {
            String selectionText = extractSelectionText(selectionJson);
            if (null != selectionText && !selectionText.isEmpty() && !selectionText.equals(currentSelectionText)) {
                currentSelectionText = selectionText.trim();
                if (null != mActionMode) {
                    mActionMode.invalidate();
                }
            }
        });
    }

    @Override
    public String getCurrentAnnotationID() {
        return (null != mCurrentClickedAnnotation) ? mCurrentClickedAnnotation.optString("annotationId", "") : "";
    }

    @Override
    public void restoreDefaults() {

        // Set defaults in Navigation Settings Panel
        if (null != getActivity()) {
            ReaderFragmentActivity readerActivity = (ReaderFragmentActivity) getActivity();
            readerActivity.settingToggleUpdate(R.id.scrollModeGroup, R.id.ePubStyleContinuous);
        }

        adjustFontSize(100);

        if(updateViewMode(ViewerSettings.ScrollMode.DOCUMENT)) {
            reloadPageWithViewMode(ViewerSettings.ScrollMode.DOCUMENT);
        } else {
            repositionMarginalia();
        }
    }

    @Override
    public void updateHighlightVisibility(boolean showHighlights) {
        mReadiumJSApi.highlightsDisplay(showHighlights);
    }

    /**
     * After a note save, adds or removes the note CSS class on the highlight being edited
     * according to whether it now has a note; an empty UUID skips this.
     */
    public void updateHighlightNoteStyle() {

        ReaderFragmentActivity activity = (ReaderFragmentActivity) getActivity();

        String uuid = activity.editCardHolder.uuid;

        if (uuid != null && !uuid.isEmpty()) {
            HighlightView highlight = readerViewModel.getHighlightView(uuid);
            if (highlight.hasNote()) {
                mReadiumJSApi.addHighlightNoteClass(uuid);
            } else {
                mReadiumJSApi.removeHighlightNoteClass(uuid);
            }
        }
    }

    @Override
    public void startTts() {
        mReadiumJSApi.getPageTopLeftInfo();
    }

    @Override
    public void addFragmentsToSpeak(int fragmentId){
        Log.d(TAG, "fragmentId: " + fragmentId);
        long startTime = System.nanoTime();
        int numbRows = 0;
        BookSearchService bookSearchService = readerViewModel.getBookSearchService();
        if (bookSearchService == null) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = bookSearchService.getFragments(fragmentId);
            if (cursor != null && cursor.moveToFirst()) {
                numbRows = cursor.getCount();
                String fragment = cursor.getString(cursor.getColumnIndex("FragmentText"));
                String location = cursor.getString(cursor.getColumnIndex("Location"));

                String cfi = location.split("!")[1];
                int endIndex = cfi.lastIndexOf("/");
                String locationCFI = cfi.substring(0, endIndex);

                Log.v(TAG, "fragment: "+ fragment);
                Log.i(TAG, "cfi_/cfi: " +cfi + "/" + locationCFI);

                speak(fragment, locationCFI + "!" + fragmentId, 2);
            }
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        long endTime = System.nanoTime();
        long duration = (endTime - startTime);
        // The duration is truncated to whole seconds, so runs under one second log 0.
        long durationInSecond = TimeUnit.SECONDS.convert(duration, TimeUnit.NANOSECONDS);
        Log.d(TAG, "addFragmentsToSpeak took: " +durationInSecond+ " seconds to process " + numbRows + " Fragments");
    }

    @Override
    public void ttsHighlight(String fragment){
        // The TTS fragment is highlighted within the spine item of the first open page.
        mReadiumJSApi.ttsHighlight(mSpineRef, fragment);
    }
    @Override
    public void clearTTSFragmentHighlight(){
        mReadiumJSApi.clearTTSFragmentHighlight();
    }

    /**
     * Queues a marginalia reposition, changes the mode, clears highlight state and rebuilds the
     * settings without pushing them, then reopens the book at the last observed location through a
     * JSON round trip so that openBook receives the new mode.
     */
    private void reloadPageWithViewMode(ViewerSettings.ScrollMode scrollMode) {
        Log.v(TAG, "Enabling viewing mode " + scrollMode.toString());

        repositionMarginaliaOnLocationChange = true;

        updateViewMode(scrollMode);
        clearHighlightState();
        updateViewerSettings(false);

        try {
            String openPageRequestData = lastObservedReadingLocation.toJSON().toString();
            initOpenPageRequest(openPageRequestData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always resets the view model's reading location, even when the mode is unchanged. It returns
     * true only when the mode actually changed.
     */
    private boolean updateViewMode(ViewerSettings.ScrollMode scrollModeV) {

        if (readerViewModel != null) {
            readerViewModel.resetReadingLocation();
        }

        if(mViewMode != scrollModeV) {
            mViewMode = scrollModeV;
            return true;
        }

        return false;
    }

    @Override
    public void updateOrientation(int orientation) {
        super.updateOrientation(orientation);

        if (mWebview == null) {
            return;
        }

        // The listener removes itself on the first layout change, so it fires once and does
        // nothing else.
        mWebview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
            }
        });

    }

    /**
     * When speech is running, success means stopSpeaking returned 0, and RESUME_TTS is set so that
     * the next location change restarts speech. When nothing is speaking, it returns true and
     * clears RESUME_TTS.
     */
    private boolean stopTTSAndContinue() {
        boolean success = false;

        if (ReaderFragmentActivity.TTS_IN_PROGRESS) {

            success = ((ReaderFragmentActivity) getActivity()).stopSpeaking() == 0;
            RESUME_TTS = true;

            Log.d(TAG, ">>TTS Stopping and going to continue");

        } else {
            success = true;
            RESUME_TTS = false;

            Log.d(TAG, ">>TTS Stopping for good");

        }

        return success;
    }

    /**
     * Speaks with the book's package language and a start offset of 0. Without an attached
     * activity it does nothing.
     */
    public void speak(String text, String ttsUID, int mode) {

        if (getActivity() != null) {
            String language = ePubData.bookPackage.getLanguage();
            ((ReaderFragmentActivity)getActivity()).speak(language, text, 0, ttsUID, mode);
        }
    }


    @Override
    public void redrawAnnotations() {
        LOG.info("Redrawing Annotations");

        try {
            mReadiumJSApi.resetHighlights();
        } catch (Exception ex) {
            LOG.error("redrawAnnotations - Error loading or adding annotations");
            ex.printStackTrace();
        }
    }

    @Override
    void addHighlights(List<HighlightView> highlights) {
        for (HighlightView highlight:
                highlights) {
            try {
                LocationData location = new LocationData(highlight.location);

                if (location.IDref == null || location.IDref.isEmpty() || location.ContentCFI == null || location.ContentCFI.isEmpty()) {
                    continue;
                }

                mReadiumJSApi.addHighlight(location.IDref, location.ContentCFI, highlight.annotationId, highlight.colour, (highlight.note != null && !highlight.note.isEmpty()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        repositionMarginalia();
    }



    private void repositionMarginalia() {
        repositionMarginalia(false);
    }

    @Override
    void repositionMarginalia(boolean queueForAfterLocationChanged) {
        if (queueForAfterLocationChanged) {
            repositionMarginaliaOnLocationChange = true;
            return;
        }

        if (currentHighlights == null) { return; }

        List<String> annotationIDList = new ArrayList<>();

        for (HighlightView highlight : currentHighlights.values()) {
            if (highlight.hasNote()) {
                annotationIDList.add(highlight.annotationId);
            }
        }

        if (annotationIDList.size() == 0) { return; }

        mReadiumJSApi.getMarginaliaOffsets(annotationIDList, offsetsJSON -> processMarginaliaOffsets(annotationIDList, offsetsJSON));
    }

    /**
     * Offsets are matched to annotationIDList by position. The scrollTop in the reply becomes the
     * new baseline for scroll deltas. An index beyond the array, or an ID no longer in
     * currentHighlights, is skipped. Each marginale is placed absolutely at its top and left,
     * corrected by the current zoom and the web view's scroll.
     */
    private void processMarginaliaOffsets(List<String> annotationIDList, String offsetsJSON) {
        String KEY_OFFSETS = "offsets";
        String KEY_SCROLL_TOP = "scrollTop";
        String KEY_LEFT = "left";
        String KEY_TOP = "top";

        ReaderFragmentActivity activity = (ReaderFragmentActivity) getActivity();
        if (activity == null || offsetsJSON == null || offsetsJSON.isEmpty()) { return; }

        JSONArray offsetsArray = null;

        try {
            JSONObject offsetJSON = new JSONObject(offsetsJSON);
            offsetsArray = offsetJSON.getJSONArray(KEY_OFFSETS);
            initialScrollTop = offsetJSON.getInt(KEY_SCROLL_TOP);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (offsetsArray == null || offsetsArray.length() == 0) { return; }

        for (int ix = 0; ix < annotationIDList.size(); ix++) {
            String annotationID = annotationIDList.get(ix);
            int left = 0;
            int top = 0;
            JSONObject offset = null;

            try {
                offset = offsetsArray.getJSONObject(ix);
                top = offset.getInt(KEY_TOP);
                left = offset.getInt(KEY_LEFT);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (offset == null) { continue; }

            HighlightView highlight = currentHighlights.get(annotationID);
            if (highlight == null) { continue; }

            Marginale marginale = new Marginale(highlight, Marginale.PositionType.ABSOLUTE, top, left);
            activity.addOrRepositionMarginale(
                    marginale,
                    mLastScale,
                    mWebview.getScrollY(),
                    LINE_HEIGHT_MARGINALE_ADJ
            );
        }
    }

    /**
     * Moves every note marginale by the vertical distance from the baseline instead of querying JS
     * again.
     */
    private void scrollMarginaliaByVerticalOffset(int scrollDelta) {
        ReaderFragmentActivity activity = (ReaderFragmentActivity)getActivity();
        if (activity == null) { return; }

        for (HighlightView highlight : currentHighlights.values()) {

            if (!highlight.hasNote()) { continue; }

            Marginale marginale = new Marginale(highlight, Marginale.PositionType.OFFSET, scrollDelta, 0);
            activity.addOrRepositionMarginale(
                    marginale,
                    mLastScale,
                    mWebview.getScrollY(),
                    LINE_HEIGHT_MARGINALE_ADJ
            );
        }
    }

    @Override
    public void onWebViewScrollChanged(int newX, int newY, int oldX, int oldY) {

        ReaderFragmentActivity activity = (ReaderFragmentActivity) getActivity();
        if (activity == null) { return; }

        final WebViewFragment self = this;
        activity.runOnUiThread(() -> self.repositionMarginalia());
    }

    /**
     * The first JS scroll event, which has no baseline yet, triggers a full reposition that sets
     * the baseline; later events shift marginalia by the distance from it. For example, baseline
     * 200 and scrollTop 350 give a delta of 150. Repeating the last value is ignored.
     */
    private void onWebContentScrolled(int scrollTop) {
        ReaderFragmentActivity activity = (ReaderFragmentActivity) getActivity();
        if (activity == null) { return; }

        if (initialScrollTop == -1) { // First scroll event
            final WebViewFragment self = this;
            activity.runOnUiThread(() -> self.repositionMarginalia());
        } else if (lastScrollTop != scrollTop) {
           final int scrollDelta = scrollTop - initialScrollTop;
           activity.runOnUiThread(() -> scrollMarginaliaByVerticalOffset(scrollDelta));
        }

        lastScrollTop = scrollTop;
    }

    /**
     * Parses "idref!cfi". For example, "ch3!/4/2/1:0" gives IDref "ch3" and ContentCFI "/4/2/1:0".
     * Without "!" the CFI is empty, and parts after a second "!" are dropped. A null or empty
     * bundle leaves both fields empty.
     */
    private class LocationData {
        String IDref = "";
        String ContentCFI = "";
        String TextSnippet = "";
        LocationData() {};
        LocationData(String bundle) {
            if (bundle == null || bundle.isEmpty()) {
                return;
            }
            final String LOCATION_DELIMITER = "!";
            String[] tokens = bundle.split(LOCATION_DELIMITER);
            IDref = tokens[0];
            ContentCFI = (tokens.length > 1) ? tokens[1] : "";
        }

        /**
         * Incomplete means either part is empty.
         */
        boolean isEmpty() {
            return (IDref.isEmpty() || ContentCFI.isEmpty());
        }
    }

    @Override
    void removeHighlights(List<HighlightView> highlights) {
        for (HighlightView highlight:
                highlights) {
            try {
               mReadiumJSApi.removeHighlight(highlight.annotationId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    void displaySearchResults(SearchResult result) {
        currentSearchResult = result;
    }

    @Override
    public boolean handleMessage(Message message) {
        Log.d(TAG, "HandleMessage: " + message.toString());

        if(message.what == CLICK_ON_HIGHLIGHT || message.what == CLICK_ON_URL) {
            handler.removeMessages(CLICK_ON_WEBVIEW);
            return true;
        }

        if (message.what == CLICK_ON_WEBVIEW) {
            if ((new Date().getTime() - mAnnotationClickedMilis) > 1000) {
                ReaderFragmentActivity activity = (ReaderFragmentActivity) getActivity();
                if (mActionModeActive || activity == null) {
                    // Dismiss action mode, if active
                    hideAnnotationMenu();
                } else {
                    activity.toggleNav();
                }
            }
            return true;
        }

        return false;
    }


    /**
     * Methods here are called by the page's JS on a WebView background thread, which is why view
     * work is posted to the UI thread.
     */
    public class EpubInterface {


        @JavascriptInterface
        public void setIsElementCfiVisible(String isVisible) {
            if(getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    Log.d(TAG, "setIsElementCfiVisible: " + isVisible);

                    if(isVisible != null && getActivity() != null && isVisible.equals("true")) {
                        ((ReaderFragmentActivity) getActivity()).showBookmark(true);
                    }

                });
            }
        }

        @JavascriptInterface
        public void onLocationChanged(String position) {

            if (getActivity() == null
                || position == null
                || position.length() == 0) { return; }

            try {

                setSpinnerVisibility(false, View.GONE);
                // The restart runs on the UI thread, and RESUME_TTS is cleared only after startTts
                // has been requested.
                if(RESUME_TTS) {
                    getActivity().runOnUiThread(() -> {
                        startTts();
                        RESUME_TTS = false;
                    });
                }

                Log.d(TAG, "onLocationChanged: " + position);

                JSONObject data = new JSONObject(position);
                updateNavFlags(data.get("navFlags").toString());

                JSONObject historyData = data.getJSONObject("historyInfo");
                final EpubReadingLocation readingLocation;
                final boolean trackable;

                if (!historyData.isNull(KEY_CFI) && !historyData.isNull("idref")) {
                    readingLocation = EpubReadingLocation.fromJSON(historyData);
                    trackable = true;
                }
                else {
                    // Fall back to the persisted "location" value
                    String cfi_and_idref = data.optString("location");
                    if (cfi_and_idref.isEmpty()) {
                        return;
                    }

                    readingLocation = EpubReadingLocation.fromPersistedFormat(cfi_and_idref);
                    trackable = false;
                }

                if (readingLocation.idref == null || readingLocation.idref.isEmpty() || readingLocation.cfi == null || readingLocation.cfi.isEmpty()) {
                    return;
                }

                String event = data.optString("lastVisibleCfi");
                EpubReadingLocation lastVisibleReadingLocation = event.isEmpty() ? null : EpubReadingLocation.fromPersistedFormat(event);

                if (data.has("pageNumber")) {
                    String pageNumber = data.getString("pageNumber");
                    // The JS marker string for "no page label" is stored as null.
                    readingLocation.pageLabel = (pageNumber == null || pageNumber.equals("###NO_VALUE###")) ? null : pageNumber;
                }

                updateReadingLocation(readingLocation, lastVisibleReadingLocation, trackable);

                // In AUTO mode each location change can reflow content, so marginalia are always
                // repositioned; in other modes this happens only when a reposition was queued.
                if (repositionMarginaliaOnLocationChange || mViewMode == ViewerSettings.ScrollMode.AUTO) {
                    repositionMarginaliaOnLocationChange = false;
                    Activity activity = getActivity();
                    if (activity != null) {
                        final WebViewFragment self = WebViewFragment.this;
                        activity.runOnUiThread(() -> self.repositionMarginalia());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @JavascriptInterface
        public void onOpenPage(String result) {
            if (getActivity() == null) return;

            getActivity().runOnUiThread(() -> {
                    Log.d(TAG, "onPaginationChanged: " + result);

                    try {
                        JSONObject data = new JSONObject(result);

                        String pageInfoStr = data.get("pageInfo").toString();

                        int oldPageListSize = 0;

                        if (mCurrentPaginationInfo != null) {

                            if (null != mCurrentPaginationInfo.getOpenPages()) {
                                oldPageListSize = mCurrentPaginationInfo.getOpenPages().size();
                            }
                        }

                        mCurrentPaginationInfo = PaginationInfo.fromJson(pageInfoStr);

                        List<Page> pages = mCurrentPaginationInfo.getOpenPages();
                        int pageListSize;
                        if (pages == null || pages.isEmpty()) return;
                        pageListSize = pages.size();

                        // Handle only first page in pages
                        Page firstPage = pages.get(0);

                        mSpineRef = firstPage.getIdref();

                        if (mWebview != null) {
                            mWebview.getSettings().setBuiltInZoomControls(true);
                            mWebview.getSettings().setDisplayZoomControls(false);
                        }

                        mCurrentSpineItemIndex = firstPage.getSpineItemIndex();

                        if (mCurrentSpineItemIndex != mPreviousSpineItemIndex) {
                            mPreviousSpineItemIndex = mCurrentSpineItemIndex;
                        }

                        mSpineItemPageIndex = firstPage.getSpineItemPageIndex();

                        try {
                            // If preferences are null, the exception is caught and the JS
                            // highlight visibility is left unchanged.
                            boolean showHighlights = sharedPreferences.getBoolean("showHighlights", true);
                            mReadiumJSApi.highlightsDisplay(showHighlights);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Log.e(TAG, "sharedPreferences probably null, highlightsDisplay() ignored");
                        }

                        // Removing before adding lets a search result recorded since the last
                        // render replace the old one.
                        removeSearchHighlights();
                        addSearchHighlights();

                    } catch (JSONException e) {
                        Log.e(TAG, "" + e.getMessage(), e);
                    }
            });
        }


        @JavascriptInterface
        public void onScrollEvent(String data) {

            if (data == null) { return; }
            try {
                JSONObject obj = new JSONObject(data);
                int scrollTop = obj.optInt("scrollTop", -1);
                if (scrollTop > -1) {
                    onWebContentScrolled(scrollTop);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void onInternalLinkClicked(String href) {
            Log.d(TAG, "onInternalLinkClicked: " + href);
            handler.sendEmptyMessage(CLICK_ON_URL);

            if(getActivity() != null && ReaderFragmentActivity.TTS_IN_PROGRESS) {
                getActivity().runOnUiThread(() -> ((ReaderFragmentActivity)getActivity()).stopSpeaking());
            }

            try {
                JSONObject data = new JSONObject(href);
                String url = data.getString("link");
                String objType = data.getString("objType");

                boolean isExternalLink = data.optBoolean("isExternalLink");
                boolean isLinearLink = data.optBoolean("isLinear");

                if(!isExternalLink) {
                    if(!isLinearLink) {
                        showInternalLink(url);
                    } else {
                        setSpinnerVisibility(false, View.VISIBLE);
                    }
                } else {
                    NavigationController.openUrl(getActivity(), url);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @JavascriptInterface
        public void setPageTopLeftInfo(String data, String text) {
            Log.i(TAG, data);
            Log.i(TAG, text);

            BookSearchService bookSearchService = readerViewModel.getBookSearchService();
            if (bookSearchService == null) {
                return;
            }
            Cursor cursorFragmentId = null;
            Cursor fragmentIdByLocation = null;
            try {
                cursorFragmentId = bookSearchService.getFragmentId(mSpineRef, text);

                if (cursorFragmentId != null && cursorFragmentId.moveToFirst()) {
                    int fragId = cursorFragmentId.getInt(cursorFragmentId.getColumnIndex("FragmentId"));
                    speak("", Integer.toString(fragId),1);
                } else {
                    try {
                        JSONObject obj = new JSONObject(data);
                        String contentCFI = obj.getString(KEY_CONTENT_CFI);
                        String locationCFI = contentCFI.split("@")[0].replaceAll("\\[(.*?)\\]","");
                        Log.v(TAG, "locationCFI is: " + locationCFI);
                        fragmentIdByLocation = bookSearchService.getFragmentIdByLocation(mSpineRef, locationCFI);
                        if(fragmentIdByLocation != null && fragmentIdByLocation.moveToFirst()) {
                            int fragId = fragmentIdByLocation.getInt(fragmentIdByLocation.getColumnIndex("FragmentId"));
                            speak("", Integer.toString(fragId),1);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    LOG.error("Failed to find fragment with snippet: " + text);
                }
            } finally {
                try {
                    if (cursorFragmentId != null && !cursorFragmentId.isClosed()) {
                        cursorFragmentId.close();
                    }
                  if (fragmentIdByLocation != null && !fragmentIdByLocation.isClosed()) {
                    fragmentIdByLocation.close();
                  }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @JavascriptInterface
        public void onReaderInitialized() {
            Log.d(TAG, "onReaderInitialized");

            clearHighlightState();
            readerViewModel.setReaderInitializationComplete();
        }

        @JavascriptInterface
        public void onContentDocumentLoaded(String data) {
            LOG.info("onContentDocumentLoaded - Book is open with data: " + data);

            if(null == getActivity()) {
                return;
            }

            getActivity().runOnUiThread(() -> {
                try {
                    JSONObject dataJSON = new JSONObject(data);
                    mCurrentIdref = dataJSON.getString("idref");

                    redrawAnnotations();

                    EpubReadingLocation readingLocation = EpubReadingLocation.fromIdrefAndCfi(mCurrentIdref, null);
                    updateReadingLocation(readingLocation, null, false);
                } catch (Exception ex) {
                    LOG.error("onContentDocumentLoaded - Error parsing book data");
                    ex.printStackTrace();
                }
            });
        }

        @JavascriptInterface
        public void onAnnotationClicked(String data) {
            LOG.info("onAnnotationClicked: " + data);

            if (getActivity() == null) {
                return;
            }

            mAnnotationClickedMilis = new Date().getTime();

            getActivity().runOnUiThread(() -> {
                    handler.sendEmptyMessage(CLICK_ON_HIGHLIGHT);

                    try {
                        if (null != mActionMode && mActionModeCallback.mActionType == ActionModeType.CREATE) {
                            // Should not highlight when edit menu clicked
                            mShouldHighlightOnDestroyActionMode = false;
                        }

                        mCurrentClickedAnnotation = new JSONObject(data);

                        String annotationID = mCurrentClickedAnnotation.getString(KEY_ANNOTATION_ID);

                        showAnnotationMenu(mWebview, annotationID);

                        ReaderFragmentActivity activity = (ReaderFragmentActivity) getActivity();
                        if (null != activity) {
                            activity.exitNavigationMode();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        LOG.error("onAnnotationClicked: Exception with data: " + data);
                    }
            });
        }
    }

    /**
     * Shared by the main and internal web views; the overridden methods run for both views.
     */
    public final class EpubWebViewClient extends WebViewClient {

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {

            super.onScaleChanged(view, oldScale, newScale);

            if (view.getId() == R.id.webview) {
                mLastScale = newScale;
                Log.d(TAG, "onScaleChanged - oldScale: " + oldScale + " newScale: " + newScale);
                repositionMarginalia();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted: " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished: " + url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Log.d(TAG, "onLoadResource: " + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading: " + url + " TAG: " + view.getTag());
            if (url == null || url.equals("undefined")) return false;

            // External links open outside the reader
            if ((url.startsWith(HTTP) && !url.startsWith("http://127.0.0.1:8080"))) {

                getActivity().runOnUiThread(()  ->
                    NavigationController.openUrl(getActivity(), url)
                );

                return true;
            }

            if (url.startsWith("goto:")) {
                getActivity().runOnUiThread(() -> {

                    int prefixlen = url.startsWith("goto:") ? 5 : 22;

                    String href = url.substring(prefixlen);

                    mReadiumJSApi.openContentUrl(href, ePubData.bookPackage.getTableOfContents().getSourceHref());

                    setSpinnerVisibility(false, View.VISIBLE);
                });

                return true;
            }

            return false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Log.d(TAG, "shouldInterceptRequest: " + url);
            if (url == null || url.equals("undefined")) {

                Log.e(TAG, "NULL URL RESPONSE: " + url);

                return new WebResourceResponse(null, UTF_8, new ByteArrayInputStream("".getBytes()));
            }

            if (url.startsWith(HTTP) && !url.startsWith("http://127.0.0.1:8080")) {

                Log.d(TAG, "HTTP (NOT LOCAL): " + url);

                return super.shouldInterceptRequest(view, url);
            }

            String path = cleanResourceUrl(url, false);

            Log.d(TAG, url + " => " + path);


            // Inject navigator.epubReadingSystem into all iframes
            if (path.matches("/?\\d*/readium_epubReadingSystem_inject.js")) {

                Log.d(TAG, "navigator.epubReadingSystem inject ...");

                String js = "var epubRSInject =\n" +
                        "function(win) {\n" +
                            "var ret = '';\n" +
                            "ret += win.location.href;\n" +
                            "ret += ' ---- ';\n" +
                            "if (win.frames)\n" +
                            "{\n" +
                                "for (var i = 0; i < win.frames.length; i++)\n" +
                                "{\n" +
                                    "var iframe = win.frames[i];\n" +
                                    "ret += ' IFRAME ';\n" +
                                    "if (iframe.readium_set_epubReadingSystem)\n" +
                                    "{\n" +
                                        "ret += ' EPBRS ';\n" +
                                        "iframe.readium_set_epubReadingSystem(window.navigator.epubReadingSystem);\n" +
                                    "}\n" +
                                    "ret += epubRSInject(iframe);\n" +
                                "}\n" +
                            "}\n" +
                            "return ret;\n" +
                        "};\n" +
                        "epubRSInject(window);";

                evaluateJavascript(js);

                // Wait up to 1 sec for JS callback
                syncObj.doWait(1000);

                String subst = "(function(){})()";
                ByteArrayInputStream stream = new ByteArrayInputStream(subst.getBytes());
                return new WebResourceResponse("text/javascript", UTF_8, stream);
            }


            // The MIME type comes from the extension, with octet-stream for unlisted ones; a
            // missing asset yields an empty response instead of a failed request.
            if (path.startsWith("mathjax/"))
            {
                String mimeType = "application/octet-stream";
                if (path.endsWith(".js"))
                {
                    mimeType = "text/javascript";
                }
                else if (path.endsWith(".css"))
                {
                    mimeType = "text/css";
                }
                else if (path.endsWith(".woff"))
                {
                    mimeType = "application/x-font-woff";
                }
                else if (path.endsWith(".otf"))
                {
                    mimeType = "application/x-font-otf";
                }
                else if (path.endsWith(".eot"))
                {
                    mimeType = "application/vnd.ms-fontobject";
                }
                else if (path.endsWith(".svg"))
                {
                    mimeType = "image/svg+xml";
                }
                else if (path.endsWith(".png"))
                {
                    mimeType = "image/png";
                }

                try {
                    InputStream is = getActivity().getAssets().open(path);

                    return new WebResourceResponse(mimeType, UTF_8, is);
                }
                catch (Exception ex) {} // e.g. FileNotFoundException

                return new WebResourceResponse(null, UTF_8, new ByteArrayInputStream("".getBytes()));
            }

            else if (path.matches("/?readium_Annotations.css")) {
                LOG.info("annotations.css inject...");

                try {
                    // The annotations stylesheet is served from the bundled asset; if it cannot be
                    // opened, an empty response is returned.
                    InputStream is = getActivity().getAssets().open(PAYLOAD_ANNOTATIONS_CSS_ASSET);
                    return new WebResourceResponse("text/css", UTF_8, is);
                } catch (IOException e) {
                    LOG.error("annotations.css asset fail!");
                }

                return new WebResourceResponse(null, UTF_8, new ByteArrayInputStream("".getBytes()));
            }


            // cf. nanohttpd RequestHandler, MIME types

            String mimeType = null;

            // The extension is lowercased before lookup, so "ch1.XHTML" uses "xhtml". A path
            // without a dot stays application/octet-stream.
            int index = path.lastIndexOf('.');
            if (index >= 0)
            {
                mimeType = EpubServer.MIME_TYPES.get(path.substring(index + 1).toLowerCase());
            }
            if (mimeType == null)
            {
                mimeType = "application/octet-stream";
            }

            ManifestItem manifestItem = ePubData.bookPackage.getManifestItem(path);
            String type = null;
            if (manifestItem != null)
            {
                type = manifestItem.getMediaType();
            }
            // The manifest media type overrides the extension guess unless the guess was XHTML or
            // XML. For example, "img.dat" declared as image/jpeg is served as image/jpeg.
            if (!mimeType.equals("application/xhtml+xml")
                    && !mimeType.equals("application/xml")
                    && type != null && type.length() > 0) {
                mimeType = type;
            }

            // Redirect file:// requests to the local HTTP server
            if (url.startsWith(ASSET_PREFIX) || url.startsWith("file:")) {

                // File and asset URLs without a manifest entry get default WebView handling.
                if (null == manifestItem) {
                    LOG.error("NO MANIFEST ITEM ... " + url);
                    return super.shouldInterceptRequest(view, url);
                }

                // Fragment and query are kept here because the local server receives the full
                // relative URL.
                final String localHttpUrl = "http://127.0.0.1:8080/" + cleanResourceUrl(url, true);

                LOG.error("FILE to HTTP REDIRECT: " + localHttpUrl);

                try {
                    URL downloadUrl = new URL(localHttpUrl);
                    URLConnection conn = downloadUrl.openConnection();
                    conn.setUseCaches(false);

                    if (mimeType.equals("application/xhtml+xml") || mimeType.equals("text/html")) {
                        conn.setRequestProperty("Accept-Ranges", "none");
                    }

                    InputStream is = conn.getInputStream();

                    // No encoding is given, so the WebView determines it from the content.
                    return new WebResourceResponse(mimeType, null, is);
                } catch (Exception e) {
                    // A failed connection is logged and falls through to default handling.
                    LOG.error("FAIL: " + localHttpUrl + " -- " + e.getMessage());
                }
            }

            Log.d(TAG, "RESOURCE FETCH ... " + url);

            return super.shouldInterceptRequest(view, url);
        }

        private static final String HTTP = "http";
        private static final String UTF_8 = "utf-8";

        /**
         * WebView methods must be called on the UI thread, so evaluation is posted there and the
         * callback notifies the waiting request thread. With the web view destroyed nothing
         * notifies, and the waiter returns after its timeout.
         */
        private void evaluateJavascript(final String js) {
            getActivity().runOnUiThread(() -> {
                    if (mWebview == null) return;

                    Log.d(TAG, "WebView evaluateJavascript: " + js);

                    // Asynchronous handler
                    mWebview.evaluateJavascript(js, result -> {
                        Log.d(TAG, "WebView evaluateJavascript RETURN: " + result);

                        // Wake up the request thread waiting for the evaluation
                        syncObj.doNotify();
                    });
            });
        }

        /**
         * A plain wait/notify monitor. notify wakes one waiter and is not remembered, so a notify
         * that arrives before the wait starts is lost and the waiter returns only at its timeout.
         * An interrupt is printed and ends the wait early.
         */
        public class SynchronizeObj
        {
            public void doWait(long millis)
            {
                synchronized (this)
                {
                    try
                    {
                        this.wait(millis);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            public void doNotify()
            {
                synchronized(this) {
                    this.notify();
                }
            }
        }

        // Shared between the request thread and the UI thread
        private final SynchronizeObj syncObj = new SynchronizeObj();
    }

    /**
     * When a full-screen custom view wraps a focused VideoView, playback starts with this client
     * as its completion and error listener.
     */
    public class EpubWebChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Log.d(TAG, "here in on ShowCustomView: " + view);
            super.onShowCustomView(view, callback);
            if (view instanceof FrameLayout) {
                FrameLayout frame = (FrameLayout) view;
                Log.d(TAG, "frame.getFocusedChild(): " + frame.getFocusedChild());
                if (frame.getFocusedChild() instanceof VideoView) {
                    VideoView video = (VideoView) frame.getFocusedChild();
                    video.setOnCompletionListener(this);
                    video.setOnErrorListener(this);
                    video.start();

                }
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.d(TAG, "Video completed");
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d(TAG, "MediaPlayer onError: " + what + ", " + extra);
            // Returning false makes MediaPlayer go on to call onCompletion after the error.
            return false;
        }
    }

    /**
     * The channel ReadiumJSApi uses to reach the page. Both methods silently drop calls once
     * onDestroy has nulled the web view.
     */
    private class JavascriptLoader implements ReadiumJSApi.JSLoader {

        @Override
        public void loadJS(final String js) {
            // The JS string is handed to loadUrl as-is, with no callback.
            if (mWebview != null) mWebview.loadUrl(js);
        }

        @Override
        public void evaluateJavascript(final String js, ValueCallback<String> callback) {
            // The result of the evaluation is delivered asynchronously to the given callback.
            if (mWebview != null) mWebview.evaluateJavascript(js, callback);
        }
    }
}
