/*
 * Looks up the four child views of one highlight-category row (colour marker, title, checkbox and
 * shared badge) and stores them on the row's HighlightCategoryViewHolder, then nulls them on
 * unbind. The holder's constructor reaches this class through ButterKnife.bind(this, view).
 */
package com.lorvilin.books.app.android.ui.reader;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvilin.books.app.android.R;

public class HighlightsDialogListAdapter$HighlightCategoryViewHolder_ViewBinding implements Unbinder {
  private HighlightsDialogListAdapter.HighlightCategoryViewHolder target;

  @UiThread
  public HighlightsDialogListAdapter$HighlightCategoryViewHolder_ViewBinding(HighlightsDialogListAdapter.HighlightCategoryViewHolder target,
      View source) {
    this.target = target;

    // colorMarker is kept as a plain View because the adapter only sets its background colour, so
    // no type check is requested.
    target.colorMarker = Utils.findRequiredView(source, R.id.colorMarker, "field 'colorMarker'");
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", AppCompatCheckBox.class);
    target.sharedBadge = Utils.findRequiredViewAsType(source, R.id.sharedBadge, "field 'sharedBadge'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HighlightsDialogListAdapter.HighlightCategoryViewHolder target = this.target;
    // The target is cleared before the fields, so any later unbind throws and each binding
    // releases its holder's views only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.colorMarker = null;
    target.lblTitle = null;
    target.checkBox = null;
    target.sharedBadge = null;
  }
}
