/*
 * Connects SearchFragment's view fields to the views of an inflated layout, and later disconnects
 * them. The constructor looks up each id under source and assigns it. Widget fields use a typed
 * lookup, and the two containers use an untyped one; a missing id or a wrong type fails here, with
 * the field name in the message. unbind nulls every field, which is why the fragment's update
 * methods check their views for null.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvilin.books.app.android.R;

public class SearchFragment_ViewBinding implements Unbinder {
  private SearchFragment target;

  public SearchFragment_ViewBinding(SearchFragment target, View source) {
    this.target = target;

    // android.R.id.list and android.R.id.empty are framework ids, so the layout must declare those
    // exact ids.
    target.mResultsListTextbook = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mResultsListTextbook'", ListView.class);
    target.mResultsListNotes = Utils.findRequiredViewAsType(source, R.id.list_notes, "field 'mResultsListNotes'", ListView.class);
    target.mLoadingIndicator = Utils.findRequiredViewAsType(source, R.id.loadingIndicator, "field 'mLoadingIndicator'", ContentLoadingProgressBar.class);
    target.mTabHost = Utils.findRequiredViewAsType(source, R.id.searchtabhost, "field 'mTabHost'", TabHost.class);
    target.mEmptyText = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'mEmptyText'", TextView.class);
    target.mSearchResultsHeader = Utils.findRequiredViewAsType(source, R.id.lblHeaderSearchResults, "field 'mSearchResultsHeader'", TextView.class);
    target.mPageResultHeader = Utils.findRequiredViewAsType(source, R.id.lblHeaderPageResult, "field 'mPageResultHeader'", TextView.class);
    target.mPageResult = Utils.findRequiredViewAsType(source, R.id.lblPageResultNumber, "field 'mPageResult'", TextView.class);
    target.mPageResultContainer = Utils.findRequiredView(source, R.id.pageResultContainer, "field 'mPageResultContainer'");
    target.mSearchResultsContainer = Utils.findRequiredView(source, R.id.searchResultsContainer, "field 'mSearchResultsContainer'");
    target.mClearSearch = Utils.findRequiredViewAsType(source, R.id.btnClearSearch, "field 'mClearSearch'", TextView.class);
    target.editSearch = Utils.findRequiredViewAsType(source, R.id.editSearch, "field 'editSearch'", MultiAutoCompleteTextView.class);
  }

  @Override
  public void unbind() {
    SearchFragment target = this.target;
    // target is cleared before the fields are, so a second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mResultsListTextbook = null;
    target.mResultsListNotes = null;
    target.mLoadingIndicator = null;
    target.mTabHost = null;
    target.mEmptyText = null;
    target.mSearchResultsHeader = null;
    target.mPageResultHeader = null;
    target.mPageResult = null;
    target.mPageResultContainer = null;
    target.mSearchResultsContainer = null;
    target.mClearSearch = null;
    target.editSearch = null;
  }
}
