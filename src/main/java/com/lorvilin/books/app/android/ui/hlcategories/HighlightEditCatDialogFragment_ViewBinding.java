/*
 * ButterKnife binding for the edit dialog layout. The constructor finds nine views by id in the
 * inflated layout, assigns them to the fragment's fields and casts the edit text, switch, copy
 * button and code view to their types; unbind() clears them again. ButterKnife.bind in
 * onCreateDialog creates this binding, so every id must exist in the layout or binding fails with
 * the quoted field description.
 */
package com.lorvilin.books.app.android.ui.hlcategories;

import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvilin.books.app.android.R;

public class HighlightEditCatDialogFragment_ViewBinding implements Unbinder {
  private HighlightEditCatDialogFragment target;

  public HighlightEditCatDialogFragment_ViewBinding(HighlightEditCatDialogFragment target,
      View source) {
    this.target = target;

    // Field names and ids differ here: mCatName comes from input_name and sharedSwitch from
    // shareSwitch.
    target.mCatName = Utils.findRequiredViewAsType(source, R.id.input_name, "field 'mCatName'", AppCompatEditText.class);
    target.sharedSwitch = Utils.findRequiredViewAsType(source, R.id.shareSwitch, "field 'sharedSwitch'", SwitchCompat.class);
    target.shareView = Utils.findRequiredView(source, R.id.shareView, "field 'shareView'");
    target.btnColor = Utils.findRequiredView(source, R.id.btnColor, "field 'btnColor'");
    target.viewColor = Utils.findRequiredView(source, R.id.viewColor, "field 'viewColor'");
    target.btnDelete = Utils.findRequiredView(source, R.id.btnDelete, "field 'btnDelete'");
    target.btnCopy = Utils.findRequiredViewAsType(source, R.id.btnCopy, "field 'btnCopy'", Button.class);
    target.sharedCode = Utils.findRequiredViewAsType(source, R.id.sharedCode, "field 'sharedCode'", TextView.class);
    target.shareFeature = Utils.findRequiredView(source, R.id.shareFeature, "field 'shareFeature'");
  }

  @Override
  public void unbind() {
    HighlightEditCatDialogFragment target = this.target;
    // A second unbind throws; target is nulled first so that the binding is already marked cleared
    // before the fields are released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCatName = null;
    target.sharedSwitch = null;
    target.shareView = null;
    target.btnColor = null;
    target.viewColor = null;
    target.btnDelete = null;
    target.btnCopy = null;
    target.sharedCode = null;
    target.shareFeature = null;
  }
}
