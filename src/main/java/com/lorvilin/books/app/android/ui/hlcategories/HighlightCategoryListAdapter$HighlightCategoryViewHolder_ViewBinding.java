/*
 * ButterKnife binding for the list row holder. The constructor finds the colour marker and three
 * text views in the row view by id and stores them on the holder, and unbind() clears those
 * references. The required-view lookups fail with the quoted field description when an id is
 * absent, and the AsType variants also cast to TextView.
 */
package com.lorvilin.books.app.android.ui.hlcategories;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvilin.books.app.android.R;

public class HighlightCategoryListAdapter$HighlightCategoryViewHolder_ViewBinding implements Unbinder {
  private HighlightCategoryListAdapter.HighlightCategoryViewHolder target;

  public HighlightCategoryListAdapter$HighlightCategoryViewHolder_ViewBinding(
      HighlightCategoryListAdapter.HighlightCategoryViewHolder target, View source) {
    this.target = target;

    target.colorMarker = Utils.findRequiredView(source, R.id.colorMarker, "field 'colorMarker'");
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.sharingStatus = Utils.findRequiredViewAsType(source, R.id.sharingStatus, "field 'sharingStatus'", TextView.class);
    target.sharedBadge = Utils.findRequiredViewAsType(source, R.id.sharedBadge, "field 'sharedBadge'", TextView.class);
  }

  @Override
  public void unbind() {
    HighlightCategoryListAdapter.HighlightCategoryViewHolder target = this.target;
    // A second unbind is rejected; target is nulled before the fields so that the binding is
    // already marked cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.colorMarker = null;
    target.lblTitle = null;
    target.sharingStatus = null;
    target.sharedBadge = null;
  }
}
