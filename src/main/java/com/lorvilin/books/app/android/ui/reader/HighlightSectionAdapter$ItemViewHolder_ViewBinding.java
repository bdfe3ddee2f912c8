/*
 * Fills an item view holder's five view fields from one row view and sets them back to null on
 * unbind, throwing on a second unbind. Every lookup is required, so a row layout that lacks one of
 * these ids fails as soon as the holder is created.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvilin.books.app.android.R;

public class HighlightSectionAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private HighlightSectionAdapter.ItemViewHolder target;

  public HighlightSectionAdapter$ItemViewHolder_ViewBinding(HighlightSectionAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblTextSnippet = Utils.findRequiredViewAsType(source, R.id.textSnippet, "field 'lblTextSnippet'", TextView.class);
    // colorMarker is looked up as a plain View, since the adapter only sets its background colour.
    target.colorMarker = Utils.findRequiredView(source, R.id.colorMarker, "field 'colorMarker'");
    target.notesIcon = Utils.findRequiredViewAsType(source, R.id.notesIcon, "field 'notesIcon'", ImageView.class);
    target.sharedUserToken = Utils.findRequiredViewAsType(source, R.id.sharedUserToken, "field 'sharedUserToken'", TextView.class);
  }

  @Override
  public void unbind() {
    HighlightSectionAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind throw.
    this.target = null;

    target.lblTitle = null;
    target.lblTextSnippet = null;
    target.colorMarker = null;
    target.notesIcon = null;
    target.sharedUserToken = null;
  }
}
