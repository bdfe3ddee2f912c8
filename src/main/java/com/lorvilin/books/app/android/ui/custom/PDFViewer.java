/*
 * A separate GestureDetector gets every event that reaches dispatchTouchEvent, so taps are noticed
 * whatever the PDF view does with them.
 */
package com.lorvilin.books.app.android.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pdftron.pdf.PDFViewCtrl;

/**
 * The PDF page view of PDFViewFragment. It tells its TouchCallback of each single tap, after the
 * viewer's own tools have seen it.
 */
public class PDFViewer extends PDFViewCtrl {

    public interface TouchCallback {
        void onSingleTap();
    }

    private TouchCallback touchCallback;
    private final GestureDetector tapDetector;

    public PDFViewer(Context context) {
        // The one-argument constructor delegates here, so the detector is created on both paths.
        this(context, null);
    }

    public PDFViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // With no callback set, a confirmed tap is still marked handled and simply
                // dropped.
                if (touchCallback != null) {
                    touchCallback.onSingleTap();
                }
                return true;
            }
        });
    }

    public void setTouchCallback(TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // super runs first and its result is what is returned; the detector's own result is
        // ignored.
        boolean handled = super.dispatchTouchEvent(event);
        tapDetector.onTouchEvent(event);
        return handled;
    }
}
