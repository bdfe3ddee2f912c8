/*
 * Attaches a HighlightsDialogFragment's category RecyclerView and settings TextView, found by id
 * in the given root view, and clears them again in unbind. One binding instance covers a single
 * bind and unbind cycle.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvilin.books.app.android.R;

public class HighlightsDialogFragment_ViewBinding implements Unbinder {
  private HighlightsDialogFragment target;

  @UiThread
  public HighlightsDialogFragment_ViewBinding(HighlightsDialogFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the source layout or the view has
    // another type, so a mismatched layout fails at bind time rather than later.
    target.highlightCategoryList = Utils.findRequiredViewAsType(source, R.id.list_highlightCategories, "field 'highlightCategoryList'", RecyclerView.class);
    target.mBtnSettings = Utils.findRequiredViewAsType(source, R.id.btnSettings, "field 'mBtnSettings'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HighlightsDialogFragment target = this.target;
    // A second unbind fails fast because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.highlightCategoryList = null;
    target.mBtnSettings = null;
  }
}
