/*
 * Binds the fragment's five view fields to views in the inflated layout by id and sets them back
 * to null on unbind. Each lookup is required and typed, so a missing id or a view of the wrong
 * type throws while the binding is created, before onCreateView goes on.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvilin.books.app.android.R;

public class HighlightListFragment_ViewBinding implements Unbinder {
  private HighlightListFragment target;

  public HighlightListFragment_ViewBinding(HighlightListFragment target, View source) {
    this.target = target;

    target.btnOptions = Utils.findRequiredViewAsType(source, R.id.btnOptions, "field 'btnOptions'", Button.class);
    target.highlightListView = Utils.findRequiredViewAsType(source, R.id.list_highlights, "field 'highlightListView'", ListView.class);
    target.sectionSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_highlights_section, "field 'sectionSpinner'", Spinner.class);
    target.categorySpinner = Utils.findRequiredViewAsType(source, R.id.spinner_highlights_category, "field 'categorySpinner'", Spinner.class);
    target.emptyHighlights = Utils.findRequiredViewAsType(source, R.id.emptyHighlights, "field 'emptyHighlights'", TextView.class);
  }

  @Override
  public void unbind() {
    HighlightListFragment target = this.target;
    // Because target is set to null on the first call, a second unbind throws instead of doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null drops the fragment's references to the old view hierarchy.
    target.btnOptions = null;
    target.highlightListView = null;
    target.sectionSpinner = null;
    target.categorySpinner = null;
    target.emptyHighlights = null;
  }
}
