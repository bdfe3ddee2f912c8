/*
 * Wires one reading-history row. The date/time/page label and the section label are looked up by
 * id in the row view and stored on a HistoryListAdapter.HistoryViewHolder, and unbind releases
 * both references.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvilin.books.app.android.R;

public class HistoryListAdapter$HistoryViewHolder_ViewBinding implements Unbinder {
  private HistoryListAdapter.HistoryViewHolder target;

  @UiThread
  public HistoryListAdapter$HistoryViewHolder_ViewBinding(HistoryListAdapter.HistoryViewHolder target,
      View source) {
    this.target = target;

    target.lblDateTimePageNum = Utils.findRequiredViewAsType(source, R.id.lblDateTimePageNum, "field 'lblDateTimePageNum'", TextView.class);
    // The field is named section while its id is lblSection. The quoted string only labels the
    // error thrown when the view is missing.
    target.section = Utils.findRequiredViewAsType(source, R.id.lblSection, "field 'section'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryListAdapter.HistoryViewHolder target = this.target;
    // Unbinding twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblDateTimePageNum = null;
    target.section = null;
  }
}
