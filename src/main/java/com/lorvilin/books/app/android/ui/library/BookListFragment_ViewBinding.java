/*
 * ButterKnife binder for BookListFragment's recycler view and empty-message label, looked up in
 * the inflated root passed in. Both lookups are required and checked by type. unbind clears the
 * fields and throws if called a second time.
 */
package com.lorvilin.books.app.android.ui.library;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.ui.custom.CustomRecyclerView;

public class BookListFragment_ViewBinding implements Unbinder {
  private BookListFragment target;

  @UiThread
  public BookListFragment_ViewBinding(BookListFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.bookRecyclerView, "field 'recyclerView'", CustomRecyclerView.class);
    target.noBooksMsgView = Utils.findRequiredViewAsType(source, R.id.lblNoBooksMsg, "field 'noBooksMsgView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.noBooksMsgView = null;
  }
}
