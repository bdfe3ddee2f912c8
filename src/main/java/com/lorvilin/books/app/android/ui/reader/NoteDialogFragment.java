package com.lorvilin.books.app.android.ui.reader;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.text.util.LinkifyCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.util.CommonUtilities;

import org.codehaus.plexus.util.StringUtils;

/**
 * Shows a highlight's snippet and its note, editable unless READ_ONLY is set. Results go to the
 * host activity through NoteDialogListener.
 */
public class NoteDialogFragment extends DialogFragment {

	// Use this instance of the interface to deliver action events
	private NoteDialogListener noteDialogListener;
	/**
	 * Appended after linkified note text and stripped from the end on save, so it does not end up
	 * in the saved note.
	 */
	private static final String ZERO_WIDTH_SPACE = "\u200B";

	// Intent keys.
	public static final String ANNOTATION_ID = "ANNOTATION_ID";
	public static final String NOTE = "NOTE";
	public static final String TEXT_SNIPPET = "TEXT_SNIPPET";
	public static final String HIGHLIGHT_COLOUR = "HIGHLIGHT_COLOUR";
	public static final String READ_ONLY = "READ_ONLY";

	@BindView(R.id.note_title)
	TextView title;
	@BindView(R.id.note_copy)
	TextView copyNote;
	@BindView(R.id.text_snippet)
	TextView textSnippet;
	@BindView(R.id.note_text)
	EditText noteText;
	@BindView(R.id.divider_bottom)
	View dividerBottom;
	@BindView(R.id.ok_button)
	Button okButton;
	@BindView(R.id.cancel_button)
	Button cancelButton;

	private String annotationId; // this is required to fetch info on the annotation.

	public static NoteDialogFragment newInstance(Bundle extras) {
		NoteDialogFragment dialog = new NoteDialogFragment();
		dialog.setArguments(extras);
		return dialog;
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Request a window without the title
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Resize rather than pan, so the note field and buttons stay visible above the soft
		// keyboard.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_note_dialog, container, false);
		ButterKnife.bind(this, view);

		// Arguments must be supplied through newInstance; they are read here without a null check.
		annotationId = getArguments().getString(ANNOTATION_ID);
		String snippet = getArguments().getString(TEXT_SNIPPET);

		textSnippet.setText(snippet);

		String hexaRGBA = getArguments().getString(HIGHLIGHT_COLOUR);
		// The colour arrives as an RGBA hex string, and its alpha is scrubbed before use as the
		// snippet background.
		textSnippet.setBackgroundColor((int) CommonUtilities.getAlphaScrubbedHex(hexaRGBA));

		CharSequence note = getArguments().getString(NOTE);
		// Links are only added to a non-empty note. The movement method makes them tappable.
		if(note != null && note.length() > 0) {
			noteText.setMovementMethod(LinkMovementMethod.getInstance());
			SpannableString spannableNote = new SpannableString(note);
			LinkifyCompat.addLinks(spannableNote, Linkify.ALL);
			note = TextUtils.concat(spannableNote, ZERO_WIDTH_SPACE);
		}
		noteText.setText(note != null ? note : "");
		// Puts the cursor at the end, after the trailing zero-width space when one was added.
		noteText.setSelection(noteText.getText().length(), noteText.getText().length());

		boolean readOnly = getArguments().getBoolean(READ_ONLY);
		title.setText(readOnly ? R.string.Book_NoteHeading : R.string.Book_EditNote);

		if (readOnly) {
			// Hide divider and buttons and disable note edit control.
			noteText.setFocusable(false);
			noteText.setKeyListener(null);
			// INVISIBLE keeps the space these views occupy, so the dialog keeps the same height in
			// both modes.
			dividerBottom.setVisibility(View.INVISIBLE);
			cancelButton.setVisibility(View.INVISIBLE);
			okButton.setVisibility(View.INVISIBLE);
		} else {
			// Handle clicks on the Cancel button
			cancelButton.setOnClickListener(v -> noteDialogListener.onNoteDialogNegativeClick(this));

			// Handle clicks on the OK button
			okButton.setOnClickListener(v -> noteDialogListener.onNoteDialogPositiveClick(
					this, annotationId, getSanitizedNoteText(noteText)));
		}

		// Copy is offered in both modes and passes the snippet, not the note.
		copyNote.setOnClickListener(v -> noteDialogListener.onNoteDialogCopyClick(this, snippet));

		return view;
	}


	/**
	 * Remove trailing zerowidthspace char (used to hack android render quirks) if exists.
	 */
	private String getSanitizedNoteText(EditText editText) {
		String editTextStr = editText.getText().toString();
		// Removes every trailing zero-width space, including any the user typed at the end.
		editTextStr = StringUtils.stripEnd(editTextStr, ZERO_WIDTH_SPACE);
		return editTextStr;
	}

	@Override
	public void onAttach(Context context) {
		// The cast fails as soon as the dialog attaches to a host that does not implement
		// NoteDialogListener, so no click can reach a missing listener.
		super.onAttach(context);
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the NoteDialogListener so we can send events to the host
			noteDialogListener = (NoteDialogListener) context;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(context.toString()
												 + " must implement NoteDialogListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the detached dialog keeps no reference to the activity.
		noteDialogListener = null;
	}

	/**
	 * The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks.
	 * Each method passes the DialogFragment in case the host needs to query it.
	 */
	interface NoteDialogListener {
		void onNoteDialogPositiveClick(NoteDialogFragment dialog, String annotationId, String note);

		void onNoteDialogCopyClick(NoteDialogFragment dialog, String snippet);

		void onNoteDialogNegativeClick(NoteDialogFragment dialog);
	}
}
