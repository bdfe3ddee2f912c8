/*
 * Connects the seven views of the note dialog layout to NoteDialogFragment's fields: title, copy
 * action, snippet, note editor, bottom divider, and the OK and Cancel buttons. unbind nulls all of
 * them. Every lookup is required, so the layout must contain each id even though read-only mode
 * later hides the divider and buttons.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvilin.books.app.android.R;

public class NoteDialogFragment_ViewBinding implements Unbinder {
  private NoteDialogFragment target;

  @UiThread
  public NoteDialogFragment_ViewBinding(NoteDialogFragment target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.note_title, "field 'title'", TextView.class);
    target.copyNote = Utils.findRequiredViewAsType(source, R.id.note_copy, "field 'copyNote'", TextView.class);
    target.textSnippet = Utils.findRequiredViewAsType(source, R.id.text_snippet, "field 'textSnippet'", TextView.class);
    target.noteText = Utils.findRequiredViewAsType(source, R.id.note_text, "field 'noteText'", EditText.class);
    // dividerBottom stays a plain View because the fragment only changes its visibility.
    target.dividerBottom = Utils.findRequiredView(source, R.id.divider_bottom, "field 'dividerBottom'");
    target.okButton = Utils.findRequiredViewAsType(source, R.id.ok_button, "field 'okButton'", Button.class);
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.cancel_button, "field 'cancelButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoteDialogFragment target = this.target;
    // Only one unbind is allowed per binding. The target reference is cleared before the fields,
    // so a repeat call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.copyNote = null;
    target.textSnippet = null;
    target.noteText = null;
    target.dividerBottom = null;
    target.okButton = null;
    target.cancelButton = null;
  }
}
