/*
 * Links WebViewFragment's bookmark flag image, main CustomWebView, internal WebView and the
 * internal WebView's layout to views found by id in the fragment's layout. unbind nulls all four
 * fields and may run only once.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.ui.custom.CustomWebView;

public class WebViewFragment_ViewBinding implements Unbinder {
  private WebViewFragment target;

  @UiThread
  public WebViewFragment_ViewBinding(WebViewFragment target, View source) {
    this.target = target;

    // Each typed lookup throws if the id is missing or the view has a different type, naming the
    // field in the message.
    target.mBookmarkFlag = Utils.findRequiredViewAsType(source, R.id.img_bookmark_flag, "field 'mBookmarkFlag'", ImageView.class);
    target.mWebview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebview'", CustomWebView.class);
    target.mInternalWebview = Utils.findRequiredViewAsType(source, R.id.internalWebview, "field 'mInternalWebview'", WebView.class);
    // The layout is kept as a plain View, so only its presence is checked, not its type.
    target.mInternalWebviewLayout = Utils.findRequiredView(source, R.id.internalWebviewLayout, "field 'mInternalWebviewLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call throw.
    this.target = null;

    target.mBookmarkFlag = null;
    target.mWebview = null;
    target.mInternalWebview = null;
    target.mInternalWebviewLayout = null;
  }
}
