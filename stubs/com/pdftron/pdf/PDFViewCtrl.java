// Replacement for PDFTron's SDK, written from the project's callers: the document side hands on to pdfbox-android,
// the view side is a plain stand-in.
package com.pdftron.pdf;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.pdftron.common.PDFNetException;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The page view. It renders nothing (a plain background): it keeps the document, the current
 * page, the presentation mode (1 single page, 2 continuous, 3 facing), the view mode (0 fit page,
 * 1 fit width), the zoom on top of the fit and the text selection, tells its listener of page
 * changes, turns pages on a fling and hands taps, long presses and drags to its tool manager.
 * Screen points map to the pages as if they were drawn: the current page (or the facing pair) at
 * the top left, scaled to the fit and the zoom.
 */
public class PDFViewCtrl extends View {
    /** What the view hands its touches to. */
    public interface ToolManager {
        boolean onSingleTapConfirmed(MotionEvent e);
        boolean onLongPress(MotionEvent e);
        boolean onMove(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
        boolean onUp(MotionEvent e, int priorEventMode);
        boolean onScaleBegin(float x, float y);
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /** state 1: the page change is complete. */
    public interface PageChangeListener {
        void onPageChange(int oldPage, int newPage, int state);
    }

    /** Selected text of one page with one quad per line (bottom left, bottom right, top right, top left). */
    public static class Selection {
        private final String text;
        private final double[] quads;

        Selection(String text, double[] quads) {
            this.text = text;
            this.quads = quads;
        }

        public String getAsUnicode() {
            return text;
        }

        public double[] getQuads() {
            return quads;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ReentrantLock docLock = new ReentrantLock();
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;
    private PDFDoc doc;
    private ToolManager toolManager;
    private PageChangeListener pageChangeListener;
    private int currentPage;
    private int presentationMode = 2, viewMode = 1;
    private double zoom = 1, minZoom = 0, maxZoom = Double.MAX_VALUE;
    private int selectionPage = -1;
    private Selection selection;
    private MotionEvent down;
    private float lastX, lastY;

    public PDFViewCtrl(Context context) {
        this(context, null);
    }

    public PDFViewCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return toolManager != null && toolManager.onSingleTapConfirmed(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (toolManager != null) toolManager.onLongPress(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (hasSelection()) return false;
                boolean forward = Math.abs(velocityX) > Math.abs(velocityY) ? velocityX < 0 : velocityY < 0;
                return forward ? gotoNextPage() : gotoPreviousPage();
            }
        });
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (toolManager != null) toolManager.onScaleBegin(detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return setZoom(zoom * detector.getScaleFactor());
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        scaleGestures.onTouchEvent(e);
        gestures.onTouchEvent(e);
        if (toolManager != null) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (down != null) down.recycle();
                    down = MotionEvent.obtain(e);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (down != null) toolManager.onMove(down, e, lastX - e.getX(), lastY - e.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    toolManager.onUp(e, 0);
                    break;
                default:
            }
        }
        lastX = e.getX();
        lastY = e.getY();
        return true;
    }

    //region document and pages

    /** Shows the document from its first page; the first page change event follows once the view is ready. */
    public void setDoc(PDFDoc doc) throws PDFNetException {
        this.doc = doc;
        currentPage = doc.getPageCount() > 0 ? 1 : 0;
        clearSelection();
        handler.post(() -> {
            if (this.doc == doc && pageChangeListener != null)
                pageChangeListener.onPageChange(0, currentPage, 1);
        });
    }

    public PDFDoc getDoc() {
        return doc;
    }

    private int pageCount() {
        try {
            return doc == null ? 0 : doc.getPageCount();
        } catch (PDFNetException e) {
            return 0;
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** False when the document has no such page. */
    public boolean setCurrentPage(int page) {
        if (page < 1 || page > pageCount()) return false;
        int old = currentPage;
        currentPage = page;
        if (old != page) {
            invalidate();
            if (toolManager != null) toolManager.onScrollChanged(0, (page - 1) * getHeight(), 0, (old - 1) * getHeight());
            if (pageChangeListener != null) pageChangeListener.onPageChange(old, page, 1);
        }
        return true;
    }

    /** The first page of the facing pair that holds the page: pairs are 1-2, 3-4, ... */
    private int firstVisiblePage() {
        return presentationMode == 3 && currentPage % 2 == 0 ? currentPage - 1 : currentPage;
    }

    public boolean gotoNextPage() {
        return setCurrentPage(presentationMode == 3 ? firstVisiblePage() + 2 : currentPage + 1);
    }

    public boolean gotoPreviousPage() {
        return setCurrentPage(presentationMode == 3 ? firstVisiblePage() - 2 : currentPage - 1);
    }

    public int[] getVisiblePages() {
        if (currentPage < 1) return new int[0];
        int first = firstVisiblePage();
        return presentationMode == 3 && first + 1 <= pageCount() ? new int[]{first, first + 1} : new int[]{first};
    }

    public void setPageChangeListener(PageChangeListener listener) {
        pageChangeListener = listener;
    }

    //endregion

    //region modes and zoom

    public int getPagePresentationMode() {
        return presentationMode;
    }

    public void setPagePresentationMode(int mode) {
        presentationMode = mode;
        invalidate();
    }

    public int getPageViewMode() {
        return viewMode;
    }

    /** Fits the pages again, which resets the zoom. */
    public void setPageViewMode(int mode) {
        viewMode = mode;
        zoom = Math.max(minZoom, Math.min(maxZoom, 1));
        invalidate();
    }

    public double getZoom() {
        return zoom;
    }

    /** Sets the zoom, kept within the limits. */
    public boolean setZoom(double zoom) {
        this.zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
        invalidate();
        return true;
    }

    /** mode 0: no limits; otherwise the zoom stays within min and max. */
    public void setZoomLimits(int mode, double min, double max) throws PDFNetException {
        minZoom = mode == 0 ? 0 : min;
        maxZoom = mode == 0 ? Double.MAX_VALUE : max;
        setZoom(zoom);
    }

    /** The zoom is kept from page to page anyway. */
    public void setMaintainZoomEnabled(boolean enabled) {
    }

    //endregion

    //region page and screen points

    private PDRectangle box(int page) throws PDFNetException {
        return new Page(doc, page).pd().getCropBox();
    }

    /** Pixels per point: the fit of the page in the view, times the zoom. */
    private double scale(PDRectangle box) {
        if (getWidth() == 0 || getHeight() == 0) return zoom;
        double fit = getWidth() / ((presentationMode == 3 ? 2 : 1) * box.getWidth());
        if (viewMode == 0) fit = Math.min(fit, getHeight() / box.getHeight());
        return fit * zoom;
    }

    /** The top left corner of the page on the screen: pages before and after the shown one lie above and below it. */
    private double[] origin(int page, PDRectangle box, double scale) {
        int first = firstVisiblePage();
        if (presentationMode == 3 && page == first + 1) return new double[]{box.getWidth() * scale, 0};
        return new double[]{0, (page - first) * box.getHeight() * scale};
    }

    public double[] convPagePtToScreenPt(double x, double y, int page) throws PDFNetException {
        PDRectangle box = box(page);
        double s = scale(box);
        double[] o = origin(page, box, s);
        return new double[]{o[0] + (x - box.getLowerLeftX()) * s, o[1] + (box.getUpperRightY() - y) * s};
    }

    public double[] convScreenPtToPagePt(double x, double y, int page) throws PDFNetException {
        PDRectangle box = box(page);
        double s = scale(box);
        double[] o = origin(page, box, s);
        return new double[]{box.getLowerLeftX() + (x - o[0]) / s, box.getUpperRightY() - (y - o[1]) / s};
    }

    /** The shown page under the point (the right-hand one of a facing pair past the left one), or -1. */
    public int getPageNumberFromScreenPt(double x, double y) {
        int[] visible = getVisiblePages();
        if (visible.length == 0) return -1;
        try {
            if (visible.length == 2 && x >= convPagePtToScreenPt(box(visible[1]).getLowerLeftX(), 0, visible[1])[0])
                return visible[1];
        } catch (PDFNetException e) {
            return -1;
        }
        return visible[0];
    }

    //endregion

    //region selection

    /**
     * Selects the text of one page from the word at the first screen point to the word nearest
     * the second; false when there is no text at the first.
     */
    public boolean select(double x1, double y1, double x2, double y2) {
        int page = getPageNumberFromScreenPt(x1, y1);
        if (page < 1) return false;
        try {
            PageText text = doc.text(page);
            double[] a = convScreenPtToPagePt(x1, y1, page), b = convScreenPtToPagePt(x2, y2, page);
            int i = text.charAt(a[0], a[1], false), j = text.charAt(b[0], b[1], true);
            if (i < 0 || j < 0) return false;
            int start = text.wordStart(Math.min(i, j)), end = text.wordEnd(Math.max(i, j));
            selectionPage = page;
            selection = new Selection(text.text.substring(start, end), text.quads(start, end));
            invalidate();
            return true;
        } catch (PDFNetException e) {
            return false;
        }
    }

    /** Makes a search hit the selection. */
    public boolean selectWithHighlights(Highlights highlights) {
        if (highlights == null) return false;
        selectionPage = highlights.pageNum;
        selection = new Selection(highlights.text, highlights.quads);
        invalidate();
        return true;
    }

    public boolean hasSelection() {
        return selection != null;
    }

    public void clearSelection() {
        selection = null;
        selectionPage = -1;
        invalidate();
    }

    /** -1 when nothing is selected; a selection lies on one page. */
    public int getSelectionBeginPage() {
        return selectionPage;
    }

    public int getSelectionEndPage() {
        return selectionPage;
    }

    /** The selection on the page, or null. */
    public Selection getSelection(int page) {
        return page == selectionPage ? selection : null;
    }

    //endregion

    public void setToolManager(ToolManager toolManager) {
        this.toolManager = toolManager;
    }

    public ToolManager getToolManager() {
        return toolManager;
    }

    public void docLock(boolean cancelRendering) throws PDFNetException {
        docLock.lock();
    }

    public void docUnlock() {
        if (docLock.isHeldByCurrentThread()) docLock.unlock();
    }

    // Nothing is drawn: these only ask for the plain background again.

    public void setDrawAnnotations(boolean draw) throws PDFNetException {
        invalidate();
    }

    public void update(Rect rect) throws PDFNetException {
        invalidate();
    }

    public void update(Annot annot, int page) {
        invalidate();
    }

    public void postCustomEvent(Object o) {
    }

    public void waitForRendering() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void purgeMemory() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        doc = null;
        currentPage = 0;
        clearSelection();
        toolManager = null;
        pageChangeListener = null;
    }
}
