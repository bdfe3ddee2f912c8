/*
 * Links TocFragment's spinner, emptyMessage and treeToc fields to views found by id in the
 * inflated layout, and clears them again on unbind. ButterKnife.bind in onCreateView creates this
 * binding.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvilin.books.app.android.R;

public class TocFragment_ViewBinding implements Unbinder {
  private TocFragment target;

  @UiThread
  public TocFragment_ViewBinding(TocFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the stated type, naming the
    // field in the message.
    target.spinner = Utils.findRequiredViewAsType(source, R.id.toc_spinner, "field 'spinner'", Spinner.class);
    target.emptyMessage = Utils.findRequiredViewAsType(source, R.id.toc_emptyMessage, "field 'emptyMessage'", TextView.class);
    target.treeToc = Utils.findRequiredViewAsType(source, R.id.toc_treeView, "field 'treeToc'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TocFragment target = this.target;
    // A second unbind throws because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinner = null;
    target.emptyMessage = null;
    target.treeToc = null;
  }
}
