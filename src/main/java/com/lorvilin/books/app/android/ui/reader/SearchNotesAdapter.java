/*
 * Feeds a ListView with search results that mix note rows and section header rows. Callers append
 * rows in display order through addItem or addSeparatorItem. Separator indexes are kept in a set,
 * and getItemViewType reads that set so getView inflates and recycles the right layout for each
 * position. Note rows show the note text, snippet, page, highlight colour and sharer initials.
 * Their notes icon passes a HighlightView built from the result to the hosting context through
 * NoteClickedCallback.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.data.db.entity.HighlightView;
import com.lorvilin.books.app.android.data.search.model.SearchResult;
import com.lorvilin.books.app.android.util.CommonUtilities;
import com.lorvilin.books.app.android.util.TextDrawable;

import java.util.ArrayList;
import java.util.TreeSet;

public class SearchNotesAdapter extends BaseAdapter {

    /**
     * Layout inflated for note rows; separator rows always use the section layout instead.
     */
    private final int mResource;
    private NoteClickedCallback mCallback;

    private ArrayList<SearchResult> mData = new ArrayList<>();
    private final Context mContext;

    /**
     * Indexes in mData of the separator rows. Rows are only appended, never removed, so an index
     * stays valid once recorded.
     */
    private TreeSet mSeparatorsSet = new TreeSet();

    public SearchNotesAdapter(Context context, int resource) {
        mContext = context;
        mResource = resource;
        // The context must implement NoteClickedCallback, or this cast throws ClassCastException
        // when the adapter is built.
        mCallback = (NoteClickedCallback) context;
    }

    public void addItem(final SearchResult item) {
        mData.add(item);
        // Each add refreshes the list at once, so adding many results calls notifyDataSetChanged
        // once per row.
        notifyDataSetChanged();
    }

    /**
     * The recorded index is size minus one after the add; after two addItem calls, a separator
     * lands at index 2 and getItemViewType(2) returns TYPE_SEPARATOR.
     */
    public void addSeparatorItem(final SearchResult item) {
        mData.add(item);
        // save separator position
        mSeparatorsSet.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The int position is boxed to Integer for the lookup, matching the Integers stored by
        // addSeparatorItem.
        return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the list recycle note rows and separator rows apart, so a convertView
        // handed back always has the layout for this position's type.
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public SearchResult getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        int type = getItemViewType(position);
        SearchResult item = getItem(position);

        // New views get their holder stored as the tag; recycled views reuse it and skip the
        // findViewById lookups.
        if (convertView == null) {
            vh = new ViewHolder();

            switch (type) {
                case TYPE_ITEM:
                    convertView = LayoutInflater.from(mContext).inflate(mResource, null);
                    vh.lblNote = convertView.findViewById(R.id.lblNote);
                    vh.lblPage = convertView.findViewById(R.id.lblPage);
                    vh.lblTextSnippet = convertView.findViewById(R.id.textSnippet);
                    vh.lblNotesIcon = convertView.findViewById(R.id.notesIcon);
                    vh.colorMarker = convertView.findViewById(R.id.colorMarker);
                    vh.sharedUserToken = convertView.findViewById(R.id.sharedUserToken);
                    break;
                case TYPE_SEPARATOR:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_section, null);
                    vh.sectionTitle = convertView.findViewById(R.id.section_header);
                    break;
            }
            convertView.setTag(vh);

        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Only note-row holders have lblNote set, so this tells the two row types apart without
        // checking the type again.
        if (vh.lblNote != null) {
            vh.lblNote.setText(item.ShortText);
            vh.lblTextSnippet.setText(item.FragmentText);

            // A fresh icon drawable is built on every bind.
            TextDrawable notesIconText = new TextDrawable(mContext, R.string.fa_notes);
            notesIconText.setTextColor(ContextCompat.getColor(mContext, R.color.body_text_color));

            vh.lblNotesIcon.setImageDrawable(notesIconText);

            // The annotation id is carried on the snippet view as its tag.
            vh.lblTextSnippet.setTag(item.AnnotationId);

            // Only results tied to an annotation open a note. Other rows clear the listener so a
            // recycled row does not keep the previous row's click target.
            if(item.AnnotationId != null && !item.AnnotationId.isEmpty()) {
                HighlightView highlightView = new HighlightView();
                highlightView.annotationId = item.AnnotationId;
                highlightView.textSnippet = item.FragmentText;
                highlightView.note = item.ShortText;
                highlightView.colour = item.HighlightCategoryColour;
                highlightView.isSubscription = item.HighlightCategoryIsSubscription;
                vh.lblNotesIcon.setOnClickListener(new NoteClickListener(highlightView));
            } else {
                vh.lblNotesIcon.setOnClickListener(null);
            }

            String rgba = item.HighlightCategoryColour;
            // The long from rgbaToHexLong is narrowed to int, keeping its low 32 bits as the
            // colour value setBackgroundColor takes.
            vh.colorMarker.setBackgroundColor((int)CommonUtilities.rgbaToHexLong(rgba));

            if(item.HighlightCategoryIsSubscription) {
                vh.sharedUserToken.setText(item.HighlightCategorySharerInitials);
                vh.sharedUserToken.setVisibility(View.VISIBLE);
            } else {
                // Text is cleared and the view hidden so a recycled row does not show the previous
                // row's initials.
                vh.sharedUserToken.setText("");
                vh.sharedUserToken.setVisibility(View.GONE);
            }

            String pageNumberString = item.PageNumber;
            if(pageNumberString != null && !pageNumberString.isEmpty()) {
                // The placeholder in the string resource is replaced literally; a page of "12"
                // puts "12" where {Var:PageNumber} stood.
                String pageLabel = mContext.getString(R.string.Book_PageNumber).replace("{Var:PageNumber}", pageNumberString);
                vh.lblPage.setText(pageLabel);
                vh.lblPage.setVisibility(View.VISIBLE);
            } else {
                vh.lblPage.setText("");
                vh.lblPage.setVisibility(View.GONE);
            }

        } else {
            // Separator rows show only the section title.
            vh.sectionTitle.setText(item.SectionTitle);
        }

        return convertView;
    }

    /**
     * Keeps the HighlightView built at bind time and hands it to the callback when the notes icon
     * is tapped.
     */
    private class NoteClickListener implements View.OnClickListener {

        private final HighlightView highlightView;

        public NoteClickListener(HighlightView highlightView) {

            this.highlightView = highlightView;
        }

        @Override
        public void onClick(View v) {
            // Always passes true as fromSidebar.
            mCallback.onNoteClicked(highlightView, true);
        }
    }

    /**
     * Caches the child views of one row. Note rows fill every field except sectionTitle and
     * lblTitle; separator rows fill only sectionTitle.
     */
    public final class ViewHolder {
        public TextView lblNote;
        public TextView lblTitle;
        public TextView lblTextSnippet;
        public TextView lblPage;
        public ImageView lblNotesIcon;
        public TextView sectionTitle;
        public View colorMarker;
        public TextView sharedUserToken;
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

    /**
     * Implemented by the context passed to the constructor; it receives the clicked note.
     */
    public interface NoteClickedCallback {
        void onNoteClicked(HighlightView highlightView, boolean fromSidebar);
    }
}
