/*
 * Finds the history RecyclerView and the empty-state TextView in the tab layout and assigns them
 * to a HistoryListFragment, releasing both in unbind. ButterKnife.bind(this, view) in the
 * fragment's onCreateView reaches this class.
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

public class HistoryListFragment_ViewBinding implements Unbinder {
  private HistoryListFragment target;

  @UiThread
  public HistoryListFragment_ViewBinding(HistoryListFragment target, View source) {
    this.target = target;

    // Throws at bind time if the layout lacks list_history or that view is not a RecyclerView.
    target.historyList = Utils.findRequiredViewAsType(source, R.id.list_history, "field 'historyList'", RecyclerView.class);
    target.emptyHistory = Utils.findRequiredViewAsType(source, R.id.emptyHistory, "field 'emptyHistory'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryListFragment target = this.target;
    // A repeated unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.historyList = null;
    target.emptyHistory = null;
  }
}
