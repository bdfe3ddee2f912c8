/*
 * Groups highlights under section header rows for the highlight list, using each highlight's
 * sectionTitle as its section key. The superclass takes the header and item layouts and calls back
 * here to map items to sections and to create and bind the header and item view holders. An item
 * row shows a page label, a snippet, the category colour, sharer initials for subscription
 * highlights, and a notes icon whose taps go to the hosting context through NoteClickedCallback.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.data.db.entity.HighlightView;
import com.lorvilin.books.app.android.util.CommonUtilities;
import com.lorvilin.books.app.android.util.TextDrawable;
import com.twotoasters.sectioncursoradapter.adapter.SectionArrayAdapter;
import com.twotoasters.sectioncursoradapter.adapter.viewholder.ViewHolder;

public class HighlightSectionAdapter extends SectionArrayAdapter<String, HighlightView, HighlightSectionAdapter.SectionViewHolder, HighlightSectionAdapter.ItemViewHolder> {

    private NoteClickedCallback mCallback;

    private Context mContext;

    public interface NoteClickedCallback {

        void onNoteClicked(HighlightView annotation, boolean fromSidebar);

    }

    HighlightSectionAdapter(Context context) {
        super(context, R.layout.item_section, R.layout.annotation_list_item);
        this.mContext = context;
        // The context must implement NoteClickedCallback, or this cast throws ClassCastException
        // while the adapter is being constructed.
        this.mCallback = (NoteClickedCallback) context;
    }

    @Override
    protected String getSectionFromItem(HighlightView data) {
        // Sections are keyed by the title string, not by sectionIndex.
        return data.sectionTitle;
    }

    @Override
    protected SectionViewHolder createSectionViewHolder(View view, String itemViewType) {
        return new SectionViewHolder(view);
    }

    @Override
    protected void bindSectionViewHolder(int sectionPosition, SectionViewHolder sectionViewHolder, ViewGroup parent, String sectionData) {
        String displaySection;
        // Null and empty titles both show the localized untitled-section string, the same label
        // the fragment's section spinner uses.
        if ((sectionData == null) || sectionData.isEmpty()) {
            displaySection = mContext.getString(R.string.Book_UntitledSection);
        } else {
            displaySection = sectionData;
        }

        sectionViewHolder.textView.setText(displaySection);
    }

    @Override
    protected ItemViewHolder createItemViewHolder(int position, View view, HighlightView item) {
        return new ItemViewHolder(view);
    }

    @Override
    protected void bindItemViewHolder(int sectionPosition, int relativePosition, ItemViewHolder itemViewHolder, ViewGroup parent, final HighlightView annotation) {
        // Rows are recycled, so each branch here and below sets the text or visibility explicitly,
        // and a missing or empty page number hides the title.
        if ((annotation.pageNumber != null) && !annotation.pageNumber.isEmpty()) {
            itemViewHolder.lblTitle.setText("Page " + annotation.pageNumber);
            itemViewHolder.lblTitle.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.lblTitle.setVisibility(View.GONE);
        }

        itemViewHolder.lblTextSnippet.setText(annotation.textSnippet);

        // The highlight's colour is converted through rgbaToHexLong and narrowed to an int, which
        // keeps its low 32 bits as the colour value.
        itemViewHolder.colorMarker.setBackgroundColor((int) CommonUtilities.rgbaToHexLong(annotation.colour));

        if (annotation.isSubscription) {
            itemViewHolder.sharedUserToken.setText(annotation.sharerInitials);
            itemViewHolder.sharedUserToken.setVisibility(View.VISIBLE);
        } else {
            // The text is cleared as well as hidden, so a recycled row cannot keep another
            // highlight's initials.
            itemViewHolder.sharedUserToken.setText("");
            itemViewHolder.sharedUserToken.setVisibility(View.GONE);
        }

        // The notes icon is a TextDrawable built from a string resource and tinted with the body
        // text colour each time a row is bound.
        TextDrawable notesIconText = new TextDrawable(mContext, R.string.fa_notes);
        notesIconText.setTextColor(ContextCompat.getColor(mContext, R.color.body_text_color));
        itemViewHolder.notesIcon.setImageDrawable(notesIconText);

        itemViewHolder.notesIcon.setVisibility((annotation.note == null) || annotation.note.isEmpty() ? View.GONE : View.VISIBLE);

        if ((itemViewHolder.lblTitle.getText().equals("undefined")) || (itemViewHolder.lblTitle.getText().equals("")) || (itemViewHolder.lblTitle == null)) {
            itemViewHolder.lblTitle.setVisibility(View.GONE);
        }

        itemViewHolder.lblTextSnippet.setTag(annotation.annotationId);

        // set click listener for opening the note
        if ((annotation.annotationId != null) && !annotation.annotationId.isEmpty()) {
            itemViewHolder.notesIcon.setOnClickListener(new NoteClickListener(annotation));
        } else {
            itemViewHolder.notesIcon.setOnClickListener(null);
        }
    }

    @Override
    protected int getMaxIndexerLength() {
        return 1;
    }

    /**
     * The section layout's root view has to be a TextView, because it is cast directly.
     */
    class SectionViewHolder extends ViewHolder {

        TextView textView;

        SectionViewHolder(View view) {
            super(view);
            this.textView = (TextView) view;
        }
    }

    class ItemViewHolder extends ViewHolder {

        TextView lblTitle;

        View colorMarker;

        ImageView notesIcon;

        TextView lblTextSnippet;

        TextView sharedUserToken;

        ItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holds the highlight from bind time, so a tap reports the highlight the row showed when it
     * was last bound.
     */
    private class NoteClickListener implements View.OnClickListener {

        private final HighlightView highlightView;

        NoteClickListener(HighlightView highlightView) {
            this.highlightView = highlightView;
        }

        @Override
        public void onClick(View v) {
            // Always passes fromSidebar as true.
            HighlightSectionAdapter.this.mCallback.onNoteClicked(highlightView, true);
        }
    }
}
