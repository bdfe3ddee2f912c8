/*
 * Binds a bookmark row's page-number and text-snippet labels into an item view holder of
 * BookmarkSectionAdapter, and clears them on unbind.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvilin.books.app.android.R;

public class BookmarkSectionAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private BookmarkSectionAdapter.ItemViewHolder target;

  @UiThread
  public BookmarkSectionAdapter$ItemViewHolder_ViewBinding(BookmarkSectionAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.lblPageNumber = Utils.findRequiredViewAsType(source, R.id.lblPageNumber, "field 'lblPageNumber'", TextView.class);
    // This field reads from R.id.textSnippet, whose name differs from the field's; a row layout
    // without that TextView makes the lookup throw.
    target.lblTextSnippet = Utils.findRequiredViewAsType(source, R.id.textSnippet, "field 'lblTextSnippet'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookmarkSectionAdapter.ItemViewHolder target = this.target;
    // A second unbind throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblPageNumber = null;
    target.lblTextSnippet = null;
  }
}
