/*
 * Displays a PDF book in a PDFTron-based viewer and connects it to the reader activity and view
 * model for navigation, bookmarks, highlights, search results and note marginalia. onCreateView
 * binds the viewer, sets zoom limits and the saved page presentation mode, and installs a
 * read-only ToolManager whose listeners open or close the annotation menus. onActivityCreated then
 * loads the PDFDoc from the view model, so it must run after the view is bound. Stored highlights
 * are JSON page rectangles that are drawn as Highlight annotations whose unique ID equals the
 * highlight's annotation ID, and that shared ID is how removal, updates and marginale placement
 * find them. Page changes, pinch zoom and scrolling feed a shared Handler that debounces
 * reading-location writes and repositions marginalia from annotation screen coordinates.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.data.book.model.Marginale;
import com.lorvilin.books.app.android.data.book.model.PdfReadingLocation;
import com.lorvilin.books.app.android.data.book.model.PdfSelectionReadingLocation;
import com.lorvilin.books.app.android.data.book.model.ReadingLocation;
import com.lorvilin.books.app.android.data.db.entity.HighlightView;
import com.lorvilin.books.app.android.data.search.model.SearchResult;
import com.lorvilin.books.app.android.ui.custom.PDFViewer;
import com.lorvilin.books.app.android.util.CommonUtilities;
import com.lorvilin.books.app.android.util.TexidiumLogger;
import com.lorvilin.books.app.android.util.TextDrawable;
import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.Annot;
import com.pdftron.pdf.Bookmark;
import com.pdftron.pdf.ColorPt;
import com.pdftron.pdf.Highlights;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.Page;
import com.pdftron.pdf.PageLabel;
import com.pdftron.pdf.Point;
import com.pdftron.pdf.QuadPoint;
import com.pdftron.pdf.Rect;
import com.pdftron.pdf.TextExtractor;
import com.pdftron.pdf.annots.Highlight;
import com.pdftron.pdf.annots.TextMarkup;
import com.pdftron.pdf.tools.AnnotEditTextMarkup;
import com.pdftron.pdf.tools.TextSelect;
import com.pdftron.pdf.tools.ToolManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * PDF implementation of the BaseBookFragment reader contract; the text-to-speech callbacks are
 * empty because they do not apply to PDF books.
 */
public class PDFViewFragment extends BaseBookFragment {
    // Constant
    private static final String TAG = PDFViewFragment.class.getSimpleName();
    /**
     * Used as the unique ID of the annotation drawn for the current search result, so
     * removeHighlight can find and delete it like any stored highlight; the tool-changed listener
     * treats selecting it as having no annotation selected.
     */
    private static final String SEARCH_HIGHLIGHT = "search_highlight"; // dummy ID for the search highlight
    /**
     * After a pinch begins, the zoom is polled every 500 ms until 5000 ms have passed, which is
     * about ten checks per gesture.
     */
    private static final long CHECK_FOR_SCALE_TIMEOUT = 5000,
            CHECK_FOR_SCALE_INTERVAL = 500;

    /**
     * The same bounds are given to setZoomLimits and checked by increaseZoom and decreaseZoom, so
     * the buttons never request a zoom outside what pinching allows.
     */
    private final double minZoom = 1.0, maxZoom = 6.0;
    /**
     * Posted by the page change listener with an 800 ms debounce; builds a location from the
     * current page and its label, and adds the label of every visible page as pageSet. For
     * example, in two-column mode with pages 4 and 5 visible and no page labels, pageSet becomes
     * {"4", "5"}.
     */
    Runnable updateReadingLocationRunnable = () -> {
        try {
            // onDestroy sets mPDFView to null, but a delayed post can still run afterwards, so the
            // runnable stops here.
            if (this.mPDFView == null) return;

            PdfReadingLocation location = new PdfReadingLocation(this.mCurrentPage, getPageLabelOrNumber(this.mCurrentPage));
            int[] pVisible = this.mPDFView.getVisiblePages();

            location.pageSet = new String[pVisible.length];
            for (int i = 0; i < pVisible.length; i++) {
                location.pageSet[i] = getPageLabelOrNumber(pVisible[i]);
            }
            // The final argument is false for this automatic page-change save;
            // updateReadingLocation itself lives in the base class.
            updateReadingLocation(location, null, false);
            Log.i(TAG, "Recording last reading location: " + this.mCurrentPage);

        } catch (Exception e) {
            e.printStackTrace();
        }
    };
    // The page being viewed
    private int mCurrentPage;
    // A stack keeping track of pages the user has navigated through
    private Stack<Integer> mBackStack = new Stack<>();

    @BindView(R.id.pdfViewer)
    PDFViewer mPDFView;

    @BindView(R.id.flag_bookmark)
    ImageView mBookmarkFlag;
    /**
     * A single instance is registered with the ToolManager three times: for basic annotation
     * events, modification events and pre-tool gesture events.
     */
    private AnnotationListener mAnnotationListener;

    // Logging
    TexidiumLogger LOG;

    /**
     * Created in onCreateView on the main thread; it carries the reading-location debounce, the
     * pinch-zoom polling and the delayed marginalia repositioning.
     */
    private Handler mHandler;

    /**
     * Each font button multiplies or divides the zoom by this factor. From 1.0, one press up gives
     * 1.05 and a second gives 1.1025; one press down from 1.0 gives about 0.952, which is below
     * minZoom, so the zoom stays at 1.0.
     */
    private double zoomScale = 1.05;

    /**
     * The last zoom seen by checkForScaleChangeRunnable; marginalia are repositioned only when the
     * polled zoom differs from it.
     */
    private double lastScaleZoom = 0;
    /**
     * The first page change event marks the reader as initialized and is not recorded as a reading
     * location.
     */
    private boolean isInitialPageChangeEvent = true;

    /**
     * Time of the last clearFocus call in milliseconds, or 0 if it was never called; a single tap
     * within 500 ms after it does not toggle the navigation bars.
     */
    private long mClearFocusTime = 0;

    /**
     * The result whose highlight is on the page now; it is compared against new results so an
     * identical result is not redrawn, and its page is used to remove the old highlight.
     */
    private SearchResult currentSearchResult;

    /**
     * Set in onScaleBegin; checkForScaleChangeRunnable stops rescheduling itself once 5000 ms have
     * passed since this time.
     */
    private long scaleBeginMillis;

    /**
     * Polls the zoom during and after a pinch because marginale positions depend on it. Each run
     * compares the zoom with lastScaleZoom, repositions on a change and reposts itself 500 ms
     * later while inside the timeout window.
     */
    Runnable checkForScaleChangeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (mPDFView == null) return;

                double currentZoom = mPDFView.getZoom();
                if (currentZoom != lastScaleZoom) {
                    lastScaleZoom = currentZoom;
                    scrollMarginalia();
                }

                // onScaleBegin stores scaleBeginMillis right after posting, and the first run
                // comes 500 ms later, so the time is already set when this check first runs.
                if (System.currentTimeMillis() - scaleBeginMillis < CHECK_FOR_SCALE_TIMEOUT) {
                    mHandler.postDelayed(this, CHECK_FOR_SCALE_INTERVAL);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Set by AnnotationListener.annotationSelected and cleared by annotationUnselected;
     * getCurrentAnnotationID and annotationsAdded read it to identify the highlight the user
     * tapped.
     */
    private Annot mSelectedAnnot;

    /**
     * Builds the view, configures the viewer and its tool manager, and registers the touch,
     * tool-change and page-change listeners; the document itself is loaded later in
     * onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LOG = TexidiumLogger.getInstance();

        View view = inflater.inflate(R.layout.fragment_pdf_view, container, false);
        // Binding has to come first because every following step uses the bound mPDFView and
        // mBookmarkFlag fields.
        ButterKnife.bind(this, view);
        mHandler = new Handler();

        // The bookmark flag is an icon-font glyph drawn by TextDrawable from a string resource,
        // and it stays hidden until showBookmarkFlag(true) is called.
        TextDrawable bookmarkDrawable = new TextDrawable(getContext(), R.string.fa_bookmark);
        bookmarkDrawable.setTextSize(50);
        bookmarkDrawable.setTextColor(getResources().getColor(R.color.texidium_green));
        mBookmarkFlag.setImageDrawable(bookmarkDrawable);
        mBookmarkFlag.setVisibility(View.GONE);

        // Background colour
        mPDFView.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.white));

        mPDFView.setTouchCallback(new PDFViewer.TouchCallback() {
            @Override
            public void onSingleTap() {
                Date d = new Date();
                long time = d.getTime();

                // A tap that dismisses a selection should not also toggle the navigation bars. For
                // example, if clearFocus ran at t=1000 and the tap comes at t=1300, the gap is 300
                // ms and the tap is ignored; a tap at t=1600 toggles.
                boolean justHadClearFocus = (mClearFocusTime > 0 && time - mClearFocusTime < 500);
                ReaderFragmentActivity activity = (ReaderFragmentActivity) getActivity();
                // While an action mode (text selection menu) is open, taps never toggle
                // navigation.
                if (mActionMode == null && !justHadClearFocus && activity != null) {
                    activity.toggleNav();
                }
            }
        });

        try {
            // Pinch zoom is clamped to the same 1.0–6.0 range that the font buttons check, and
            // maintain-zoom is enabled.
            mPDFView.setZoomLimits(1, minZoom, maxZoom);
            mPDFView.setMaintainZoomEnabled(true);
        } catch (PDFNetException e) {
            e.printStackTrace();
        }

        // The presentation mode is applied only when one was saved. onClick stores 1 for one
        // column, 2 for scrolling and 3 for two columns; without a saved value the viewer keeps
        // its own default and the layout toggle is left alone.
        if (isAdded() && sharedPreferences != null && sharedPreferences.contains("pdf_view_mode")) {
            int viewMode = sharedPreferences.getInt("pdf_view_mode", -1);
            // Default view mode
            if (viewMode == -1) {
                // The orientation fallback is only used for the toggle check below; it is not
                // passed to the viewer.
                viewMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 1;
            } else {
                mPDFView.setPagePresentationMode(viewMode);
            }

            // Default view mode
            if (viewMode == -1) {
                viewMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 1;
            } else {
                mPDFView.setPagePresentationMode(viewMode);
            }

            // Any mode other than scroll (2) or two columns (3) marks the one-column page-turn
            // button in the activity's layout toggle.
            if (viewMode != 2 && viewMode != 3) {
                ((ReaderFragmentActivity) Objects.requireNonNull(getActivity())).settingToggleUpdate(R.id.layoutToggle, R.id.pageStyleTurn1Col);
            }
        }

        // The tool manager is read-only. Highlights that this fragment creates are written
        // straight into the document by drawHL and extractHighlightInfo.
        ToolManager toolManager = new ToolManager(mPDFView);
        toolManager.setReadOnly(true);
        mAnnotationListener = new AnnotationListener();
        toolManager.setBasicAnnotationListener(mAnnotationListener);
        toolManager.addAnnotationModificationListener(mAnnotationListener);
        toolManager.setPreToolManagerListener(mAnnotationListener);
        // The built-in page number indicator and the pan-mode toolbar are turned off.
        toolManager.setBuiltInPageNumberIndicatorVisible(false);
        toolManager.setBuiltInPanModeToolbarEnable(false);

        // Maps tool changes to menus. Tapping an existing markup opens the annotation menu for its
        // ID, or clears focus for the search highlight; starting a text selection opens the create
        // menu; leaving text selection hides the menu; following a link pushes the current page.
        toolManager.setToolChangedListener((newTool, previousTool) -> {
            Log.v("toolChanged", "toolChanged");

            if (newTool instanceof AnnotEditTextMarkup) {
                // getCurrentAnnotationID returns an empty string when nothing is selected and null
                // only when reading the selected annotation's ID throws.
                String uuid = getCurrentAnnotationID();
                if (uuid == null || uuid.equals(SEARCH_HIGHLIGHT)) clearFocus();
                else showAnnotationMenu(mPDFView, uuid);
            } else if (newTool instanceof TextSelect) {
                showCreateAnnotationMenu();
            } else if (previousTool instanceof TextSelect) {
                hideAnnotationMenu();
            } else if (newTool.getClass().getSimpleName().equalsIgnoreCase("LinkAction")) {
                // The page is pushed before the link jumps, so onBackPressed can return to where
                // the link was followed.
                pushPageToBackStack(mCurrentPage);
            }
        });

        // The tool manager is attached only after its listeners and options are set.
        mPDFView.setToolManager(toolManager);

        mPDFView.setPageChangeListener((oldPage, newPage, change) -> {
            if (isInitialPageChangeEvent) {
                // The first page change event marks the reader as initialized
                readerViewModel.setReaderInitializationComplete();
                isInitialPageChangeEvent = false;
                return;
            }

            // Only change events with code 1 record the page. Each one cancels the pending save
            // and reposts it 800 ms later, so quickly turning pages 3→4→5 saves only page 5.
            if (change == 1) {
                mCurrentPage = newPage;
                Log.d(TAG, "Current Page: " + mCurrentPage);
                mHandler.removeCallbacks(updateReadingLocationRunnable);
                mHandler.postDelayed(updateReadingLocationRunnable, 800);
            }
        });

        // The inflated view is passed to the base class as its container, and the view the base
        // class returns is used as the fragment's view.
        return super.onCreateView(inflater, (ViewGroup) view, savedInstanceState);

    }


    /**
     * Loads the book into the viewer once the activity exists. The view model's book data is cast
     * to PDFDoc, and a failure is only printed, which leaves the viewer empty.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            mPDFView.setDoc((PDFDoc) readerViewModel.getBookWrapper().getBookData());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the page's label when the document defines a valid one; otherwise, or when the
     * lookup throws, it returns the page number as text. For example, page 12 with no label gives
     * "12".
     */
    private String getPageLabelOrNumber(int pageNum) {
        String pageLabel = "";
        try {
            PageLabel label = mPDFView.getDoc().getPageLabel(pageNum);
            if (label.isValid()) pageLabel = label.getLabelTitle(pageNum);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty label is treated the same as a missing one, so callers never receive an empty
        // string.
        if (pageLabel.isEmpty()) {
            pageLabel = Integer.toString(pageNum);
        }
        return pageLabel;
    }

    /**
     * On Android N and later, the viewer keeps rendering in multi-window mode, where a paused
     * activity can still be visible; otherwise it is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        FragmentActivity a = getActivity();
        boolean shouldPause = mPDFView != null;
        if (a != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && a.isInMultiWindowMode()) {
            shouldPause = false;
        }

        if (shouldPause) {
            mPDFView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPDFView != null) {
            mPDFView.resume();
        }
    }

    /**
     * After the viewer's memory is purged and it is destroyed, the field is set to null, and the
     * delayed runnables and other methods check for null before touching it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPDFView != null) {
            mPDFView.purgeMemory();
            mPDFView.destroy();
            mPDFView = null;
        }
    }

    /**
     * Only cached render memory is released here; the document stays open.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LOG.warning("PDFViewFragment - onLowMemory warning");
        if (mPDFView != null) {
            mPDFView.purgeMemory();
        }
    }

    /**
     * The viewer is told about the new configuration first; the activity's marginalia layout is
     * asked to lay out again 500 ms later.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mPDFView != null) {
            mPDFView.onConfigurationChanged(newConfig);
            mHandler.postDelayed(((ReaderFragmentActivity) Objects.requireNonNull(getActivity())).marginaliaContentLayout::requestLayout, 500);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Routes reader toolbar and menu clicks. Chapter buttons use getFirstPageOfSection and record
     * the jump in the back stack; presentation buttons save the mode so onCreateView can restore
     * it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNextChapter:
                int nextChapter = getFirstPageOfSection(mCurrentPage, true);
                // -1 comes back only when the page count could not be read; 0 and the page count
                // can still reach navigateToPage, which ignores 0.
                if (nextChapter != -1) {
                    Log.d(TAG, "Going to the next chapter");
                    navigateToPage(nextChapter, true);
                }
                break;

            case R.id.btnPrevChapter:
                int prevChapter = getFirstPageOfSection(mCurrentPage, false);
                if (prevChapter != -1) {
                    Log.d(TAG, "Going to the previous chapter");
                    navigateToPage(prevChapter, true);
                }
                break;

            case R.id.btnFitWidth:
                // Page view mode 1 is used for fit-width and 0 for fit-screen.
                mPDFView.setPageViewMode(1);
                break;

            case R.id.btnFitScreen:
                mPDFView.setPageViewMode(0);
                break;

            case R.id.btnFontUp:
                increaseZoom();
                break;

            case R.id.btnFontDown:
                decreaseZoom();
                break;

            case R.id.pageStyleScroll:
                CommonUtilities.addToSharedPrefs(getActivity(), "pdf_view_mode", 2);
                mPDFView.setPagePresentationMode(2);
                break;

            case R.id.pageStyleTurn1Col:
                CommonUtilities.addToSharedPrefs(getActivity(), "pdf_view_mode", 1);
                mPDFView.setPagePresentationMode(1);
                break;

            case R.id.pageStyleTurn2Col:
                CommonUtilities.addToSharedPrefs(getActivity(), "pdf_view_mode", 3);
                mPDFView.setPagePresentationMode(3);
                break;

            case R.id.btnColor:
                onColorClicked();
                break;

            case R.id.btnSave:
                saveNote();
                break;

            // Deleting a highlight's note is handled by the activity; without an attached activity
            // the click does nothing.
            case R.id.btnDelete:
                if (getActivity() == null)
                    return;

                ((ReaderFragmentActivity) getActivity()).removeHighlightNote();
                break;
            default:
        }
    }

    /**
     * Back first closes an open annotation menu. Otherwise it returns to the last page in the back
     * stack without pushing the current page, and it returns false when the stack is empty so the
     * host can handle back itself.
     */
    @Override
    public boolean onBackPressed() {
        if (!hideAnnotationMenu()) {
            // User has navigated backwards to the target page meaning there is nowhere further to go back
            int lastPage = popPageFromBackStack();
            if (lastPage > -1) {
                navigateToPage(lastPage, false);
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * The bookmark stores both the page number and its display label.
     */
    @Override
    public void createBookmark() {
        PdfReadingLocation location = new PdfReadingLocation(mCurrentPage, getPageLabelOrNumber(mCurrentPage));
        readerViewModel.createBookmark(location);
    }

    @Override
    public void deleteBookmark() {
        readerViewModel.deleteBookmark();
    }

    @Override
    public void initOpenPageRequest(String rectJson) {
        Log.d(TAG, "initOpenPageRequest");
        navigateToPage(rectJson, true);
    }

    private void navigateToPage(String rectJson, boolean addToBackStack) {
        int pageNum = CommonUtilities.fromJsonRectFormat(rectJson);
        navigateToPage(pageNum, addToBackStack);
    }

    /**
     * Locations that are not PDF locations are ignored, and only the numeric page is used, not its
     * label.
     */
    @Override
    public void navigateToReadingLocation(ReadingLocation readingLocation, ReadingLocation previousLocation) {
        if (!(readingLocation instanceof PdfReadingLocation)) return;
        PdfReadingLocation location = (PdfReadingLocation) readingLocation;

        // We expect the page number as a number, not a label
        navigateToPage(location.pageNumber, true);
    }

    /**
     * mCurrentPage is set before moving and restored if the viewer rejects the page, and the
     * previous page is pushed only after a successful move. For example, moving from page 10 to 42
     * leaves the stack as [10]; a request for page 500 in a 300-page book restores page 10 and
     * shows the error toast.
     */
    private void navigateToPage(int pageNum, boolean addToBackStack) {
        // Page 0 and the 999999998 code are ignored, 999999999 marks a page that does not exist
        if (pageNum == 0 || pageNum == 999999998) {
            // Do nothing
        } else if (pageNum == 999999999) {
            Toast.makeText(getActivity(), R.string.Book_PageNumberDoesNotExistError, Toast.LENGTH_LONG).show();
        } else {
            int beforeMove = mCurrentPage;
            mCurrentPage = pageNum;
            if (!mPDFView.setCurrentPage(pageNum)) {
                // If the move was unsuccessful, reset the page number and notify the user
                mCurrentPage = beforeMove;
                Toast.makeText(getActivity(), R.string.Book_PageNumberDoesNotExistError, Toast.LENGTH_LONG).show();
            } else if(addToBackStack && beforeMove > 0) {
                pushPageToBackStack(beforeMove);
            }
        }
    }

    /**
     * Returns -1 when the stack is empty, and onBackPressed treats that as having nowhere to go.
     */
    private int popPageFromBackStack() {
        if(!mBackStack.isEmpty()) {
            return mBackStack.pop();
        } else {
            return -1;
        }
    }

    private void pushPageToBackStack(int pageNum) {
        // A page equal to the top of the stack is not pushed again, so following two links from
        // page 10 stores 10 once.
        if(mBackStack.isEmpty() || mBackStack.peek() != pageNum) {
            mBackStack.push(pageNum);
        }
    }

    /**
     *
     * @param pageNum The page to start from.
     * @param forward If true, the method returns the page number of the start of the next chapter. If false, it returns the page number of the start of the previous chapter.
     * @return If the forward param was true, this method returns the page number of the start of the next chapter. If false, it returns the page number of the start of the previous chapter.
     * On an error it returns the page count, or -1 if the page count is not known.
     */
    private int getFirstPageOfSection(int pageNum, boolean forward) {
        // Walks the top-level bookmarks as ranges from one bookmark's page to the next, beginning
        // with the range [0, first bookmark]. With bookmarks on pages 1, 10 and 25 and pageNum 12,
        // the range [10, 25] matches, so forward returns 25 and backward returns 10. At exactly
        // page 10, the range [1, 10] matches: forward returns 25 and backward returns 1.
        int lastPage = -1;

        try {
            lastPage = mPDFView.getDoc().getPageCount();

            // A page beyond the page count returns 0, which navigateToPage ignores.
            if (pageNum > lastPage) return 0;

            Bookmark topLevelBookmark = mPDFView.getDoc().getFirstBookmark();
            int pageUpper = topLevelBookmark.getAction().getDest().getPage().getIndex();
            int firstPage = 0;

            while (topLevelBookmark.isValid()) {
                LOG.info("getFirstPageOfSection - Pages: " + firstPage + " - " + pageNum + " - " + pageUpper);
                if (pageNum >= firstPage && pageNum <= pageUpper) {
                    // Current page is in this range
                    if (forward) {
                        if (pageNum == pageUpper) { // pageNum is equal to the end of the range, meaning we should return the start of the next range
                            int next = topLevelBookmark.getNext().getAction().getDest().getPage().getIndex();
                            // When two bookmarks start on the same page, moving forward skips past
                            // the second one to the bookmark after it.
                            if (next == pageNum) {
                                // The next bookmark starts on this page, so take the one after it
                                topLevelBookmark = topLevelBookmark.getNext();
                                next = topLevelBookmark.getNext().getAction().getDest().getPage().getIndex();
                                return next;
                            }
                            return next;
                        } else {
                            return pageUpper;
                        }
                    } else {
                        if (pageNum == pageUpper) {
                            topLevelBookmark = topLevelBookmark.getPrev();
                            return topLevelBookmark.getAction().getDest().getPage().getIndex();
                        }
                        return firstPage;
                    }
                }
                topLevelBookmark = topLevelBookmark.getNext();
                firstPage = pageUpper;
                pageUpper = topLevelBookmark.getAction().getDest().getPage().getIndex();
            }
            // If no range contains the page, 0 is returned and no navigation happens; if any
            // lookup throws, the page count is returned, and it is -1 only when getPageCount
            // itself threw.
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return lastPage;
        }
    }

    @Override
    public void showBookmarkFlag(boolean show) {
        if (mBookmarkFlag != null) {
            mBookmarkFlag.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * This turns the drawing of every annotation on or off, including the search result highlight,
     * not only stored highlights.
     */
    @Override
    public void updateHighlightVisibility(boolean display) {
        try {
            if (mPDFView != null) {
                mPDFView.setDrawAnnotations(display);
            }
        } catch (PDFNetException e) {
            e.printStackTrace();
        }
    }

    /**
     * A step that would go past maxZoom is skipped, but marginalia are still repositioned.
     */
    private void increaseZoom() {
        double zoom = mPDFView.getZoom();
        zoom *= zoomScale;
        if (zoom <= maxZoom) {
            mPDFView.setZoom(zoom);
        }
        scrollMarginalia();
    }

    private void decreaseZoom() {
        double zoom = mPDFView.getZoom();
        zoom /= zoomScale;
        if (zoom >= minZoom) {
            mPDFView.setZoom(zoom);
        }
        scrollMarginalia();
    }

    /**
     * Looks up each changed annotation's stored HighlightView by its unique ID. An annotation
     * without an ID, or one whose lookup throws or yields null, is skipped, and the first
     * subscription match returns true.
     */
    private boolean hasSubscribedAnnotation(Annot[] changedAnnotations) {
        // Checks whether the changes touch a subscription highlight
        for (Annot a : changedAnnotations) {
            try {

                if (a.getUniqueID() != null && readerViewModel.getHighlightView(a.getUniqueID().getAsPDFText()).isSubscription) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * For each changed text markup, converts its quads to [x, y, w, h] rects and a location JSON
     * for the page. The text comes from the annotation's contents, or is extracted from under the
     * annotation when those are empty. An annotation that already has an ID updates its stored
     * record; one without an ID gets a new record, and the new UUID is written onto the annotation
     * so later changes take the update path.
     */
    private void addOrUpdateAnnotations(Map<Annot, Integer> annotations, String readAloud) {
        final ToolManager toolManager = (ToolManager) mPDFView.getToolManager();
        boolean pdfAdobeHack = toolManager.isTextMarkupAdobeHack();

        TextExtractor textExtractor = new TextExtractor();

        for (Map.Entry<Annot, Integer> entry : annotations.entrySet()) {
            Annot annot = entry.getKey();
            int pageNo = entry.getValue();

            if (annot instanceof TextMarkup) {
                TextMarkup textMarkup = (TextMarkup) annot;
                try {
                    List<double[]> coords = new ArrayList<>();

                    for (int i = 0; i < textMarkup.getQuadPointCount(); i++) {
                        QuadPoint quadPoint = textMarkup.getQuadPoint(i);
                        // When the tool manager's Adobe text-markup flag is set, the corners are
                        // reordered before conversion, so setHighlightCoordinates reads the
                        // expected corners.
                        if (pdfAdobeHack) {
                            QuadPoint temp = new QuadPoint();
                            temp.p1 = new Point(quadPoint.p4.x, quadPoint.p4.y);
                            temp.p2 = new Point(quadPoint.p3.x, quadPoint.p3.y);
                            temp.p3 = new Point(quadPoint.p1.x, quadPoint.p1.y);
                            temp.p4 = new Point(quadPoint.p2.x, quadPoint.p1.y);
                            quadPoint = temp;
                        }
                        double[] textCoords = setHighlightCoordinates(quadPoint);
                        coords.add(textCoords);
                    }

                    String location = CommonUtilities.rectsToJson(coords, pageNo);
                    String tempHighlightText = textMarkup.getContents();
                    if (tempHighlightText == null || tempHighlightText.isEmpty()) {
                        // Text is extracted only when the annotation carries no contents.
                        textExtractor.begin(mPDFView.getDoc().getPage(pageNo));
                        tempHighlightText = textExtractor.getTextUnderAnnot(textMarkup);
                    }

                    String uid = textMarkup.getUniqueID() != null ? textMarkup.getUniqueID().getAsPDFText() : null;
                    if (uid != null) {
                        // Update
                        readerViewModel.updateHighlightLocation(uid, location, getPageLabelOrNumber(pageNo), tempHighlightText);
                    } else {
                        // Add new highlight
                        uid = addHighlightAnnotationInfo(coords, tempHighlightText, pageNo, readAloud);
                        try {
                            textMarkup.setUniqueID(uid);
                        } catch (PDFNetException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (PDFNetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates the stored highlight record under a new random UUID and returns that UUID, which the
     * caller writes onto the PDF annotation to link the two.
     */
    public String addHighlightAnnotationInfo(List<double[]> coords, String text, int pageNo, String readAloud) {

        PdfSelectionReadingLocation location = new PdfSelectionReadingLocation(pageNo,
                getPageLabelOrNumber(pageNo),
                coords, text, readAloud);

        String annotationId = UUID.randomUUID().toString();
        readerViewModel.createHighlight(location, text, annotationId, getActivity());
        Log.i(TAG, "Highlight added - AnnotationId: " + annotationId + "; textSnippet: " + text);
        return annotationId;
    }

    /**
     * Turns a quad into [x, y, width, height], with (x, y) taken from p3. For example,
     * p1=(10,110), p2=(60,110) and p3=(10,100) give [10, 100, 50, 10]; drawVisibleHighlights
     * expands this form back into four corners.
     */
    private double[] setHighlightCoordinates(QuadPoint quadPoint) {
        double x = quadPoint.p3.x;
        double y = quadPoint.p3.y; // bottom left point of the highlight
        double w = quadPoint.p2.x - quadPoint.p1.x;
        double h = quadPoint.p1.y - quadPoint.p3.y;
        return new double[]{x, y, w, h};
    }

    /**
     * Repositions the marginale of each highlight that has a note, using annotations found on the
     * visible pages only. The map is built lazily and at most once per call, so nothing is scanned
     * when no highlight has a note, and highlights on pages that are not visible are not
     * repositioned.
     */
    private void scrollMarginalia() {
        if (currentHighlights == null) return;

        Map<String, Annot> currentAnnots = null;
        for (HighlightView highlightView : currentHighlights.values()) {
            if (!highlightView.hasNote()) continue;
            if (currentAnnots == null) currentAnnots = buildCurrentAnnotMap();

            if(currentAnnots.containsKey(highlightView.annotationId)) {
                addOrRepositionMarginale(currentAnnots.get(highlightView.annotationId), highlightView);
            }
        }
    }

    /**
     * Draws each stored highlight in its own colour, replacing any annotation already using its
     * ID, and adds a marginale when it has a note. A failure on one highlight is printed and the
     * rest continue.
     */
    @Override
    void addHighlights(List<HighlightView> highlights) {
        if (highlights.size() == 0) {
            return;
        }

        for (final HighlightView highlightView : highlights) {
            try {
                double[] rgb = CommonUtilities.rgbaToComponents(highlightView.colour);
                Annot annot = drawVisibleHighlights(highlightView.location, rgb, highlightView.annotationId);
                if(highlightView.hasNote()) {
                    addOrRepositionMarginale(annot, highlightView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the unique ID of every valid annotation on the visible pages to that annotation; if two
     * share an ID, the later one in page order wins. An empty map is returned when the viewer is
     * gone.
     */
    private Map<String, Annot> buildCurrentAnnotMap() {
        Map<String, Annot> currentAnnots = new TreeMap<>();
        if(mPDFView == null) return currentAnnots;

        for(int pageNo : mPDFView.getVisiblePages()) {
            try {
                Page page = mPDFView.getDoc().getPage(pageNo);

                for (int i = 0; i < page.getNumAnnots(); i++) {
                    Annot annot = page.getAnnot(i);
                    if (annot.isValid() && annot.getUniqueID() != null) {
                        currentAnnots.put(annot.getUniqueID().getAsPDFText(), annot);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return currentAnnots;
    }

    /**
     * Places the marginale at the screen Y of the annotation's top page edge (Y2), converted for
     * the annotation's own page and rounded to whole pixels.
     */
    private void addOrRepositionMarginale(final Annot annot, final HighlightView highlightView) {
        ReaderFragmentActivity readerActivity = (ReaderFragmentActivity) getActivity();
        if(readerActivity == null) return;

        try {
            double[] position = mPDFView.convPagePtToScreenPt(0, annot.getRect().getY2(), annot.getPage().getIndex());
            Marginale marginale = new Marginale(highlightView, Marginale.PositionType.ABSOLUTE, (int) Math.round(position[1]), 0);
            readerActivity.addOrRepositionMarginale(marginale, 1f, 0, 0);
        } catch (PDFNetException e) {
            e.printStackTrace();
        }
    }

    /**
     * The removal runs on the UI thread because it changes the viewer. Each highlight's page is
     * read from the "Page" key of its location JSON, and a highlight whose JSON fails to parse is
     * skipped.
     */
    @Override
    void removeHighlights(final List<HighlightView> highlights) {
        if (highlights.size() == 0) {
            return;
        }

        getActivity().runOnUiThread(() -> {
            for (HighlightView highlightView : highlights) {
                try {
                    int page = new JSONObject(highlightView.location).getInt("Page");
                    removeHighlight(page, highlightView.annotationId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Iterates from the last annotation down, so removing one does not shift the indices still to
     * be visited. Every annotation whose ID matches, ignoring case, is removed and its area
     * refreshed.
     */
    private void removeHighlight(int pageNumber, String annotationId) {
        try {
            Page page = mPDFView.getDoc().getPage(pageNumber);
            for (int i = page.getNumAnnots() - 1; i >= 0; i--) {
                Annot annot = page.getAnnot(i);
                if (annot.isValid() && annot.getUniqueID() != null && annot.getUniqueID().getAsPDFText().equalsIgnoreCase(annotationId)) {
                    page.annotRemove(annot);
                    mPDFView.update(annot, pageNumber);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows at most one search highlight at a time. An identical result does nothing; otherwise
     * the previous result's highlight is removed from its page, and a null result only clears it.
     */
    @Override
    void displaySearchResults(SearchResult result) {
        if (com.lorvilin.books.app.android.util.Objects.equals(result, currentSearchResult)) {
            return;
        }

        if (currentSearchResult != null) {
            // Remove old highlight
            removeHighlight(Integer.valueOf(currentSearchResult.PageNumber), SEARCH_HIGHLIGHT);
        }
        currentSearchResult = result;

        if (result == null) {
            return;
        }

        Highlights h = (Highlights) result.PDFHighLights;
        // The viewer turns the search hits into a selection, and that page's selection quads are
        // drawn as an annotation at half opacity under the SEARCH_HIGHLIGHT ID.
        if (h != null && mPDFView != null && mPDFView.selectWithHighlights(h)) {
            PDFViewCtrl.Selection selection = mPDFView.getSelection(Integer.parseInt(result.PageNumber));
            double[] rgb = CommonUtilities.rgbaToComponents("rgba(249,236,93,0.5)");
            drawHL(Integer.parseInt(result.PageNumber), selection.getQuads(), rgb, SEARCH_HIGHLIGHT);
        }
    }

    /**
     * Parses a location such as {"Page":3,"Rects":[[x,y,w,h],...]}, whose values are read as
     * strings, into eight corner coordinates per rect. For example, [10,100,50,10] becomes
     * (10,100), (60,100), (60,110), (10,110). If parsing fails part-way, page stays 0 and only the
     * rects read so far are drawn.
     */
    private Annot drawVisibleHighlights(String location, double[] rgb, String annotationId) {
        List<Double> coords = new ArrayList<>();
        int page = 0;
        try {
            JSONObject rect = new JSONObject(location);
            page = rect.getInt("Page");

            JSONArray jsonRects = rect.getJSONArray("Rects");

            int n = jsonRects.length();
            for (int i = 0; i < n; i++) {
                JSONArray jsonRect = jsonRects.getJSONArray(i);
                double x1 = Double.parseDouble(jsonRect.getString(0)); // Left edge
                double y1 = Double.parseDouble(jsonRect.getString(1)); // It's the bottom Y coordinate
                double width = Double.parseDouble(jsonRect.getString(2)); // Width
                double height = Double.parseDouble(jsonRect.getString(3)); // Height

                // The four corners of the rect, starting at the bottom left point
                coords.add(x1); // 1st point
                coords.add(y1);
                coords.add(x1 + width); // Points to the bottom right point
                coords.add(y1);
                coords.add(x1 + width); // Points to the top right point
                coords.add(y1 + height);
                coords.add(x1); // Points to the top left point
                coords.add(y1 + height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // drawHL takes a primitive array, so the boxed list is copied over.
        double[] coordsArray = new double[coords.size()];
        for (int i = 0; i < coordsArray.length; ++i) {
            coordsArray[i] = coords.get(i);
        }
        // A highlight made from a selection is already on the page under its id; it is replaced,
        // so one annotation stands per highlight.
        removeHighlight(page, annotationId);
        return drawHL(page, coordsArray, rgb, annotationId);
    }

    /**
     * Creates one Highlight annotation on pageNum from the flat corner array, sets its colour,
     * opacity and unique ID, and adds it to the page while holding the document lock. After
     * unlocking, it refreshes the affected screen area and waits for rendering. It returns the
     * annotation, or null when there are no coordinates or a PDF call fails early.
     */
    private Annot drawHL(int pageNum, double[] coords, final double[] rgb, String annotationId) {
        Point p1 = new Point();
        Point p2 = new Point();
        Point p3 = new Point();
        Point p4 = new Point();
        QuadPoint qp = new QuadPoint(p1, p2, p3, p4);
        TextMarkup markup = null;

        LinkedList<Rect> rects = new LinkedList<>();
        try {
            // Every document edit below happens under the write lock, and the finally block always
            // releases it, even when an exception is thrown.
            mPDFView.docLock(true);

            PDFDoc pdfDoc = mPDFView.getDoc();

            final ToolManager toolManager = (ToolManager) mPDFView.getToolManager();
            boolean pdfAdobeHack = toolManager.isTextMarkupAdobeHack();

            // The loop runs exactly once, for pageNum; all quads go onto one annotation on that
            // page.
            for (int i = pageNum; i <= pageNum; ++i) {
                // Each quad takes eight doubles, so a 16-value array gives two quads; an empty
                // array creates no annotation.
                int count = coords.length / 8;
                int coordIndex = 0;
                if (count != 0) {
                    int endx = 4;
                    int endy = 5;
                    // The initial rect spans the first quad only, from its first corner to its
                    // third corner (indices 0,1 and 4,5).
                    markup = Highlight.create(pdfDoc, new Rect(coords[0], coords[1], coords[endx], coords[endy]));
                    for (int j = 0; j < count; ++j) {
                        p1.x = coords[coordIndex];
                        p1.y = coords[coordIndex + 1];
                        p2.x = coords[coordIndex + 2];
                        p2.y = coords[coordIndex + 3];
                        p3.x = coords[coordIndex + 4];
                        p3.y = coords[coordIndex + 5];
                        p4.x = coords[coordIndex + 6];
                        p4.y = coords[coordIndex + 7];
                        // With the Adobe text-markup flag set, the corners are stored in the
                        // swapped order p4, p3, p1, p2.
                        if (pdfAdobeHack) {
                            qp.p1 = p4;
                            qp.p2 = p3;
                            qp.p3 = p1;
                            qp.p4 = p2;
                        } else {
                            qp.p1 = p1;
                            qp.p2 = p2;
                            qp.p3 = p3;
                            qp.p4 = p4;
                        }

                        markup.setQuadPoint(j, qp);
                        coordIndex += 8;
                    }
                    // The colour uses three components, and rgb[3] serves as the annotation's
                    // opacity.
                    markup.setColor(new ColorPt(rgb[0], rgb[1], rgb[2]), 3);
                    markup.setOpacity(rgb[3]);
                    if (markup.getType() != Annot.e_Highlight) {
                        markup.setBorderStyle(markup.getBorderStyle());
                    }

                    // The appearance is regenerated before the annotation is added so that it
                    // renders with the new quads and colour.
                    markup.refreshAppearance();
                    Page page = mPDFView.getDoc().getPage(i);
                    page.annotPushBack(markup);
                    // The ID is written after the annotation is added to the page; this ID is what
                    // removeHighlight, buildCurrentAnnotMap and the listeners look for.
                    markup.setUniqueID(annotationId);

                    // Add to collection of dirty rects
                    Rect annotSRect = markup.getRect();
                    Rect annotRectInScreenPts = new Rect();
                    annotSRect.normalize();
                    // The page-space top-left (X1, Y2) and bottom-right (X2, Y1) corners are
                    // converted to screen points, which gives the area to repaint.
                    double[] arr = mPDFView.convPagePtToScreenPt(annotSRect.getX1(), annotSRect.getY2(), i);
                    annotRectInScreenPts.setX1(arr[0]);
                    annotRectInScreenPts.setY1(arr[1]);
                    arr = mPDFView.convPagePtToScreenPt(annotSRect.getX2(), annotSRect.getY1(), i);
                    annotRectInScreenPts.setX2(arr[0]);
                    annotRectInScreenPts.setY2(arr[1]);
                    rects.add(annotRectInScreenPts);
                }
            }

            mPDFView.clearSelection();
        } catch (PDFNetException e) {
            e.printStackTrace();
        } finally {
            mPDFView.docUnlock();
        }

        // This will trigger the rendering of the added highlights
        for (Rect annotRectInScreenPts : rects) {
            try {
                mPDFView.update(annotRectInScreenPts);
            } catch (PDFNetException e) {
                e.printStackTrace();
            }
        }

        // A custom event is posted, and the call then blocks until the viewer finishes rendering.
        mPDFView.postCustomEvent(null);
        mPDFView.waitForRendering();

        return markup;
    }

    /**
     * Turns the current text selection into stored highlights, creating one annotation and one
     * record per selected page in the current category colour. It returns the ID of the last
     * page's highlight, so a selection over pages 3 and 4 makes two records and returns page 4's
     * ID. It returns "" for any type other than "highlight" or when there is no selection, and
     * null when the viewer is gone.
     */
    private String extractHighlightInfo(String annotType) {

        if (mPDFView == null) return null;

        int selectionBeginPageNo = mPDFView.getSelectionBeginPage();
        int selectionEndPageNo = mPDFView.getSelectionEndPage();
        String annotUuid = "";

        if (!annotType.toLowerCase().equals("highlight") || selectionBeginPageNo < 1 || selectionEndPageNo < 1)
            return "";

        LinkedList<Rect> rects = new LinkedList<>();
        try {
            mPDFView.docLock(true);

            PDFDoc pdfDoc = mPDFView.getDoc();
            ToolManager toolManager = (ToolManager) mPDFView.getToolManager();
            boolean pdfAdobeHack = toolManager.isTextMarkupAdobeHack();

            int p1Index = selectionBeginPageNo;
            int p2Index = selectionEndPageNo;

            for (int i = p1Index; i <= p2Index; ++i) {
                List<double[]> coords = new ArrayList<>();
                String highlightText = null;
                TextMarkup markup = null;
                Page pg = mPDFView.getDoc().getPage(i);
                int pageIndex = pg.getIndex();
                PDFViewCtrl.Selection sel = mPDFView.getSelection(i);
                // Only the text selected on this page is stored with this page's record.
                highlightText = sel.getAsUnicode();

                double[] quads = sel.getQuads();
                int count = quads.length / 8;
                int coordIndex = 0;
                if (count != 0) {
                    Point p1 = new Point();
                    Point p2 = new Point();
                    Point p3 = new Point();
                    Point p4 = new Point();
                    QuadPoint qp = new QuadPoint(p1, p2, p3, p4);
                    markup = Highlight.create(pdfDoc, new Rect(quads[0], quads[1], quads[4], quads[5]));
                    for (int j = 0; j < count; ++j) {
                        p1.x = quads[coordIndex];
                        p1.y = quads[coordIndex + 1];
                        p2.x = quads[coordIndex + 2];
                        p2.y = quads[coordIndex + 3];
                        p3.x = quads[coordIndex + 4];
                        p3.y = quads[coordIndex + 5];
                        p4.x = quads[coordIndex + 6];
                        p4.y = quads[coordIndex + 7];
                        if (pdfAdobeHack) {
                            qp.p1 = p4;
                            qp.p2 = p3;
                            qp.p3 = p1;
                            qp.p4 = p2;
                        } else {
                            qp.p1 = p1;
                            qp.p2 = p2;
                            qp.p3 = p3;
                            qp.p4 = p4;
                        }

                        markup.setQuadPoint(j, qp);
                        // Rects are taken from the quad after any Adobe reordering, matching what
                        // was written to the annotation.
                        double[] textCoords = setHighlightCoordinates(qp);
                        coords.add(textCoords);
                        coordIndex += 8;
                    }

                    // Without a category colour, a grey at half opacity is used.
                    double[] rgb = currentHighlightColor();
                    double r, g, b, a;
                    if (rgb != null) {
                        r = rgb[0];
                        g = rgb[1];
                        b = rgb[2];
                        a = rgb[3];
                    } else {
                        r = 0.5;
                        g = 0.5;
                        b = 0.5;
                        a = 0.5;
                    }

                    markup.setColor(new ColorPt(r, g, b), 3);
                    markup.setOpacity(a);

                    // The record is saved before the annotation is added to the page, so the
                    // annotation's ID is known when it is pushed.
                    annotUuid = addHighlightAnnotationInfo(coords, highlightText, pageIndex, null);

                    markup.setUniqueID(annotUuid);

                    markup.refreshAppearance();
                    Page page = mPDFView.getDoc().getPage(i);
                    page.annotPushBack(markup);

                    markup.setUniqueID(annotUuid);

                    // Add to collection of dirty rects
                    Rect annotSRect = markup.getRect();
                    Rect annotRectInScreenPts = new Rect();
                    annotSRect.normalize();
                    double[] arr = mPDFView.convPagePtToScreenPt(annotSRect.getX1(), annotSRect.getY2(), i);
                    annotRectInScreenPts.setX1(arr[0]);
                    annotRectInScreenPts.setY1(arr[1]);
                    arr = mPDFView.convPagePtToScreenPt(annotSRect.getX2(), annotSRect.getY1(), i);
                    annotRectInScreenPts.setX2(arr[0]);
                    annotRectInScreenPts.setY2(arr[1]);
                    rects.add(annotRectInScreenPts);
                }
            }

            // Both the viewer's selection and the tool manager's selection are cleared after the
            // highlights are created.
            mPDFView.clearSelection();
            toolManager.deselectAll();
        } catch (PDFNetException e) {
            e.printStackTrace();
        } finally {
            mPDFView.docUnlock();
        }

        // This will trigger the rendering of the added highlights
        for (Rect annotRectInScreenPts : rects) {
            try {
                mPDFView.update(annotRectInScreenPts);
            } catch (PDFNetException e) {
                e.printStackTrace();
            }
        }
        return annotUuid;
    }

    /**
     * The colour comes from the view model's current highlight category as RGBA components.
     */
    private double[] currentHighlightColor() {
        return readerViewModel.getCurrentHighlightCategory().colourAsRgbaComponents();
    }

    /**
     * Note that this is called from the ToolManager.
     */
    public void showCreateAnnotationMenu() {
        // Needs an attached view; it leaves navigation mode and starts a CREATE action mode
        // anchored on the viewer.
        Log.v(TAG, "showCreateAnnotationMenu");
        if (getView() == null) {
            return;
        }

        ReaderFragmentActivity activity = (ReaderFragmentActivity) getActivity();
        if (activity != null) {
            activity.exitNavigationMode();
        }

        mActionModeCallback = new BaseBookFragment.CustomActionModeCallback(ActionModeType.CREATE);
        ((ViewParent) getView()).startActionModeForChild(mPDFView, mActionModeCallback);
    }

    /**
     * Joins the selected text of every page in the selection and trims it. The action mode is
     * invalidated only when that text changes, so its menu is rebuilt only for a new selection;
     * onUp calls this after a drag.
     */
    @Override
    public void refreshTextSelection() {
        // Compute the text selection
        int start = mPDFView.getSelectionBeginPage();
        int end = mPDFView.getSelectionEndPage();

        StringBuilder sb = new StringBuilder();
        for (int i = start; i <= end; ++i) {
            PDFViewCtrl.Selection sel = mPDFView.getSelection(i);
            if (sel != null) {
                sb.append(sel.getAsUnicode());
            }
        }

        String newSelectionText = sb.toString().trim();
        if (!Objects.equals(newSelectionText, currentSelectionText)) {
            currentSelectionText = newSelectionText;
            if (mActionMode != null) {
                mActionMode.invalidate();
            }
        }
    }

    /**
     * With groupAction set, the base class's highlight-on-destroy flag is turned off and, once a
     * highlight ID exists, the note editor opens for it.
     */
    @Override
    public String addHighlight(boolean groupAction) {
        Log.v(TAG, "addHighlight");
        if (groupAction) {
            mShouldHighlightOnDestroyActionMode = false;
        }

        String uid = extractHighlightInfo("highlight");
        ReaderFragmentActivity activity = (ReaderFragmentActivity) getActivity();
        if (groupAction && uid != null && !uid.isEmpty() && activity != null) {
            activity.editNote(uid);
        }

        return uid;
    }

    /**
     * The time is recorded even when nothing is selected, so the next tap within 500 ms will not
     * toggle navigation.
     */
    @Override
    public void clearFocus() {
        Log.v(TAG, "clearFocus");
        mClearFocusTime = new Date().getTime();
        if (mPDFView.hasSelection()) {
            ToolManager manager = (ToolManager) mPDFView.getToolManager();
            manager.deselectAll();
            mPDFView.clearSelection();
            mPDFView.postCustomEvent(null);
        }
    }


    /**
     * Copies only the selection on the current page, with attribution, and then clears the
     * selection.
     */
    @Override
    public void onCopy(ActionModeType type) {
        Log.v(TAG, "onCopy");
        PDFViewCtrl.Selection selection = mPDFView.getSelection(mCurrentPage);
        String highlightText = selection.getAsUnicode();
        copyTextToClipboardWithAttribution(highlightText);
        clearFocus();
    }

    /**
     * Returns the unique ID of the selected annotation, "" when none is selected, and null when
     * reading the ID throws.
     */
    @Override
    public String getCurrentAnnotationID() {
        String uid = null;
        try {
            if (mSelectedAnnot != null) {
                uid = mSelectedAnnot.getUniqueID().getAsPDFText();
            } else {
                uid = "";
            }

            Log.d(TAG, "getCurrentAnnotation: " + uid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uid;
    }

    /**
     * Removal goes through the activity using the selected annotation's ID, and the selection is
     * cleared afterwards.
     */
    @Override
    public void removeCurrentAnnotation() {
        Log.v(TAG, "removeCurrentAnnotation");
        try {
            String uuid = getCurrentAnnotationID();
            ((ReaderFragmentActivity) getActivity()).removeHighlight(uuid);
            clearFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startTts() {
        // Text-to-Speech is not supported for PDF
    }

    @Override
    public void ttsHighlight(String ttsFragmentIdentifier) {
        // Text-to-Speech is not supported for PDF

    }

    @Override
    public void addFragmentsToSpeak(int pageNum) {
        // Text-to-Speech is not supported for PDF
    }


    @Override
    public void clearTTSFragmentHighlight() {
        // Text-to-Speech is not supported for PDF
    }

    /**
     * Resets to scrolling mode (2), zoom 1 and page view mode 1, saves the mode and updates the
     * activity's layout toggle to the scroll button.
     */
    @Override
    public void restoreDefaults() {
        CommonUtilities.addToSharedPrefs(getActivity(), "pdf_view_mode", 2);
        mPDFView.setPagePresentationMode(2);

        mPDFView.setZoom(1);
        mPDFView.setPageViewMode(1);

        if (getActivity() != null)
            ((ReaderFragmentActivity) getActivity()).settingToggleUpdate(R.id.layoutToggle, R.id.pageStyleScroll);

        mPDFView.gotoNextPage();
        mPDFView.gotoPreviousPage();
    }

    /**
     * backToFront is not used; scrollMarginalia runs 100 ms later on the handler.
     */
    @Override
    void repositionMarginalia(boolean backToFront) {
        if (mHandler != null) {
            mHandler.postDelayed(() -> scrollMarginalia(), 100);
        }
    }

    /**
     * Empty in this class, so the subscription branches in AnnotationListener only skip the
     * update.
     */
    @Override
    public void redrawAnnotations() {}

    /**
     * Receives annotation and gesture events from the ToolManager. It keeps the stored highlights
     * in step with edits, tracks the selected annotation and triggers marginalia repositioning on
     * scroll and zoom.
     */
    private class AnnotationListener implements ToolManager.BasicAnnotationListener, ToolManager.AnnotationModificationListener, ToolManager.PreToolManagerListener {
        /**
         * Set by onMove and reset by every onUp, so the selection text is refreshed only when a
         * finger lifts after dragging.
         */
        private boolean moveEventPrecedesUp = false;

        @Override
        public void annotationsPreModify(Map<Annot, Integer> map) {
            // Do nothing
        }

        /**
         * A batch that touches any subscription highlight is not stored; otherwise every text
         * markup in the batch is added or updated.
         */
        @Override
        public void annotationsModified(Map<Annot, Integer> map) {
            Annot[] changedAnnotations = new Annot[map.size()];
            if (hasSubscribedAnnotation(map.keySet().toArray(changedAnnotations))) {
                redrawAnnotations();
            } else {
                addOrUpdateAnnotations(map, null);
            }
        }

        @Override
        public void annotationAction() {
        }

        @Override
        public void annotationsRemoved(Map<Annot, Integer> map) {
        }

        @Override
        public void annotationsPreRemove(Map<Annot, Integer> map) {
            // Do nothing
        }

        /**
         * Stores the tapped annotation for getCurrentAnnotationID and leaves navigation mode.
         */
        @Override
        public void annotationSelected(Annot annot, int pageNum) {
            mSelectedAnnot = annot;
            ReaderFragmentActivity activity = (ReaderFragmentActivity) getActivity();
            if (activity != null) {
                activity.exitNavigationMode();
            }
        }

        @Override
        public void annotationUnselected() {
            mSelectedAnnot = null;
        }

        @Override
        public void annotationsCouldNotBeAdded(String s) {
            LOG.error("PDFTron error during annotation creation/update: " + s);
        }

        /**
         * Handles annotations added while a highlight is being edited. A subscription highlight
         * cannot be resized and only shows a notice. Otherwise the new annotation is stored with
         * the selected highlight's note passed as readAloud, and the previously selected
         * annotation is removed when any new one is on its page. Focus and the annotation menu are
         * cleared in every case.
         */
        @Override
        public void annotationsAdded(Map<Annot, Integer> map) {
            HighlightView hl = null;
            try {
                if (mSelectedAnnot != null && mSelectedAnnot.getUniqueID() != null) {
                    hl = readerViewModel.getHighlightView(mSelectedAnnot.getUniqueID().getAsPDFText());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (hl != null && hl.isSubscription) {
                Toast.makeText(getActivity(), R.string.Book_HighlightNotResizable, Toast.LENGTH_LONG).show();
                redrawAnnotations();
            } else {
                addOrUpdateAnnotations(map, hl != null ? hl.note : null);
                try {
                    for (Annot annot : map.keySet()) {
                        if (mSelectedAnnot != null && annot.getPage().getIndex() == mSelectedAnnot.getPage().getIndex()) {
                            removeCurrentAnnotation(); // Remove the previously selected annotation
                            break;
                        }
                    }
                } catch (PDFNetException e) {
                    e.printStackTrace();
                }
            }

            clearFocus();
            hideAnnotationMenu();
        }

        /**
         * Every move marks the gesture as a drag; returning false leaves default handling to the
         * viewer.
         */
        @Override
        public boolean onMove(MotionEvent e, MotionEvent motionEvent1, float distanceX, float distanceY) {
            moveEventPrecedesUp = true;
            return false;
        }

        @Override
        public boolean onLongPress(MotionEvent motionEvent) {
            return false;
        }

        /**
         * Records the starting zoom and restarts the polling runnable, which repositions
         * marginalia as the zoom changes for up to 5000 ms.
         */
        @Override
        public boolean onScaleBegin(float mScaleX, float mScaleY) {
            lastScaleZoom = mPDFView.getZoom();
            mHandler.removeCallbacks(checkForScaleChangeRunnable);
            mHandler.postDelayed(checkForScaleChangeRunnable, CHECK_FOR_SCALE_INTERVAL);
            scaleBeginMillis = System.currentTimeMillis();
            return false;
        }

        /**
         * Refreshes the selection only when a drag ended with ACTION_UP while an action mode is
         * open.
         */
        @Override
        public boolean onUp(MotionEvent motionEvent, int interactionStatus) {
            if (moveEventPrecedesUp && motionEvent.getAction() == MotionEvent.ACTION_UP && mActionMode != null) {
                refreshTextSelection();
            }

            moveEventPrecedesUp = false;
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            return false;
        }

        /**
         * Every scroll step repositions the marginale of each visible noted highlight.
         */
        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            scrollMarginalia();
        }
    }
}
