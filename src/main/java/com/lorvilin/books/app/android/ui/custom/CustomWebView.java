/*
 * WebView with two optional hooks: while a Callback is set, both startActionMode overloads return
 * its action mode instead of starting one from the framework's callback, and while a
 * ViewScrolledCallback is set, it hears every scroll change. With neither set, it acts as a plain
 * WebView.
 */
package com.lorvilin.books.app.android.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.webkit.WebView;

/**
 * WebView whose text-selection action mode is supplied by a callback instead of the system
 * menu, and which reports its scroll changes.
 */
public class CustomWebView extends WebView {

    /**
     * Supplies the action mode used in place of the WebView's own selection menu.
     */
    public interface Callback {
        ActionMode getActionMode();
    }

    public interface ViewScrolledCallback {
        void onWebViewScrollChanged(int newX, int newY, int oldX, int oldY);
    }

    private Callback callback;
    private ViewScrolledCallback viewScrolledCallback;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomCallback(Callback callback) {
        this.callback = callback;
    }

    public void setViewScrolledCallback(ViewScrolledCallback viewScrolledCallback) {
        this.viewScrolledCallback = viewScrolledCallback;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback actionModeCallback) {
        // The framework's actionModeCallback is dropped unused; whatever getActionMode returns,
        // null included, goes to the caller.
        if (callback != null) {
            return callback.getActionMode();
        }
        return super.startActionMode(actionModeCallback);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback actionModeCallback, int type) {
        // The typed overload gets the same treatment, so the type argument is ignored too.
        if (callback != null) {
            return callback.getActionMode();
        }
        return super.startActionMode(actionModeCallback, type);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first, so the listener is told only after the WebView has handled the change.
        super.onScrollChanged(l, t, oldl, oldt);
        if (viewScrolledCallback != null) {
            viewScrolledCallback.onWebViewScrollChanged(l, t, oldl, oldt);
        }
    }
}
