/*
 * Binds the four edit-card views of a ReaderFragmentActivity.EditCardHolder (highlight text, note
 * field, save button and title) to views found by id under a source view, and releases them again.
 * The constructor does every lookup at once, and findRequiredViewAsType fails if a view is missing
 * or has the wrong type. unbind nulls the holder's fields and may run only once per binding.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvilin.books.app.android.R;

public class ReaderFragmentActivity$EditCardHolder_ViewBinding implements Unbinder {
  private ReaderFragmentActivity.EditCardHolder target;

  public ReaderFragmentActivity$EditCardHolder_ViewBinding(ReaderFragmentActivity.EditCardHolder target, View source) {
    this.target = target;

    target.hl_text = Utils.findRequiredViewAsType(source, R.id.edit_hl_text, "field 'hl_text'", TextView.class);
    target.note_text = Utils.findRequiredViewAsType(source, R.id.edit_note_text, "field 'note_text'", EditText.class);
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.btnSave, "field 'btnSave'", TextView.class);
    target.editNoteTitle = Utils.findRequiredViewAsType(source, R.id.editNoteTitle, "field 'editNoteTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ReaderFragmentActivity.EditCardHolder target = this.target;
    // A second unbind finds target already cleared and throws, so each binding must be paired with
    // exactly one unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hl_text = null;
    target.note_text = null;
    target.btnSave = null;
    target.editNoteTitle = null;
  }
}
