/*
 * Uses ButterKnife to find the bookmark list, section spinner and empty-state label of
 * BookmarkListFragment inside a given root view, and clears those fields again on unbind.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvilin.books.app.android.R;

public class BookmarkListFragment_ViewBinding implements Unbinder {
  private BookmarkListFragment target;

  @UiThread
  public BookmarkListFragment_ViewBinding(BookmarkListFragment target, View source) {
    this.target = target;

    target.bookmarksListView = Utils.findRequiredViewAsType(source, R.id.list_bookmarks, "field 'bookmarksListView'", ListView.class);
    target.sectionSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_bookmarks_section, "field 'sectionSpinner'", Spinner.class);
    target.emptyBookmarks = Utils.findRequiredViewAsType(source, R.id.emptyBookmarks, "field 'emptyBookmarks'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookmarkListFragment target = this.target;
    // Unbinding twice throws, since target is already null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bookmarksListView = null;
    target.sectionSpinner = null;
    target.emptyBookmarks = null;
  }
}
