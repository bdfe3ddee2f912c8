/*
 * Feeds bookmark rows to a list view through SectionArrayAdapter, with the rows grouped under
 * section headers. Each bookmark's sectionTitle is its section key. Headers use the item_section
 * layout and rows use the bookmark_list_item layout. A header with no title shows the
 * untitled-section string, and a row with no page number hides its page label.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.data.db.entity.BookmarkView;
import com.twotoasters.sectioncursoradapter.adapter.SectionArrayAdapter;
import com.twotoasters.sectioncursoradapter.adapter.viewholder.ViewHolder;

/**
 * Bookmark adapter used by the bookmarks list view, grouped by section
 */
public class BookmarkSectionAdapter extends SectionArrayAdapter<String, BookmarkView, BookmarkSectionAdapter.SectionViewHolder, BookmarkSectionAdapter.ItemViewHolder> {
    /**
     * Kept for reading string resources while binding headers and rows.
     */
    private Context mContext;

    public BookmarkSectionAdapter(Context context) {
        super(context, R.layout.item_section, R.layout.bookmark_list_item);
        mContext = context;
    }

    @Override
    protected String getSectionFromItem(BookmarkView bookmark) {
        return bookmark.sectionTitle;
    }

    @Override
    protected SectionViewHolder createSectionViewHolder(View view, String s) {
        return new SectionViewHolder(view);
    }

    @Override
    protected void bindSectionViewHolder(int sectionNumber, SectionViewHolder sectionViewHolder, ViewGroup parent, String sectionTitle) {
        // A null or empty title still gets a header, labelled with the untitled-section string.
        if (sectionTitle == null || sectionTitle.isEmpty())
            sectionTitle = mContext.getString(R.string.Book_UntitledSection);

        sectionViewHolder.textView.setText(sectionTitle);
    }

    @Override
    protected ItemViewHolder createItemViewHolder(int sectionNumber, View view, BookmarkView bookmark) {
        return new ItemViewHolder(view);
    }

    @Override
    protected void bindItemViewHolder(int sectionNumber, int numberWithinSection, ItemViewHolder itemViewHolder, ViewGroup parent, BookmarkView bookmark) {
        String pageLabel = bookmark.pageNumber;
        // Visibility is set in both branches, so the result does not depend on what the view
        // showed before it was bound.
        if (pageLabel == null || pageLabel.isEmpty()) {
            itemViewHolder.lblPageNumber.setVisibility(View.GONE);
        } else {
            // Add formatted value for the page number
            String pageNumberString = mContext.getString(R.string.Book_PageNumber);
            // Fills the placeholder in the resource string: with a template such as "p.
            // {Var:PageNumber}" and page "12", the label becomes "p. 12".
            pageNumberString = pageNumberString.replace("{Var:PageNumber}", pageLabel);
            pageLabel = pageNumberString;
            itemViewHolder.lblPageNumber.setVisibility(View.VISIBLE);
        }
        itemViewHolder.lblPageNumber.setText(pageLabel);
        itemViewHolder.lblTextSnippet.setText(bookmark.textSnippet);

        // Keep the annotation id in the tag of the snippet view
        itemViewHolder.lblTextSnippet.setTag(bookmark.annotationId);
    }

    @Override
    protected int getMaxIndexerLength() {
        return 1;
    }

    public class SectionViewHolder extends ViewHolder {
        TextView textView;
        public SectionViewHolder(View v) {
            super(v);
            // The header layout's root view is cast straight to TextView, so it must be one or
            // this throws.
            this.textView = (TextView) v;
        }
    }

    public class ItemViewHolder extends ViewHolder {
        TextView lblPageNumber;
        TextView lblTextSnippet;

        public ItemViewHolder(View v) {
            super(v);
            // Fills lblPageNumber and lblTextSnippet from the row view.
            ButterKnife.bind(this, v);
        }
    }
}
