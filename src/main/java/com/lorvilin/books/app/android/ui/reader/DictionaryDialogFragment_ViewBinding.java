/*
 * Connects DictionaryDialogFragment's three view fields to views in an inflated layout, then
 * clears them again. The constructor looks up each view by id and fails when a view is missing or
 * has the wrong type. unbind sets the fields back to null and may be called once only.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvilin.books.app.android.R;

public class DictionaryDialogFragment_ViewBinding implements Unbinder {
  private DictionaryDialogFragment target;

  @UiThread
  public DictionaryDialogFragment_ViewBinding(DictionaryDialogFragment target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.dictionary_web_view, "field 'webView'", WebView.class);
    target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
    target.errorMessage = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'errorMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DictionaryDialogFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.progress = null;
    target.errorMessage = null;
  }
}
