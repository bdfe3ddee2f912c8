/*
 * Shows each SearchResult as a list row with a snippet of its text and, when it has one, a page
 * label. getView inflates the layout only for new rows and stores a ViewHolder in the view's tag,
 * so recycled rows skip the findViewById lookups.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.data.search.model.SearchResult;
import com.lorvilin.books.app.android.data.search.model.SnippetGenerator;

import java.util.List;

public class SearchAdapter extends ArrayAdapter<SearchResult> {

    private final Context context;
    /**
     * The layout resource inflated for each new row must contain lblSearchResult and
     * lblPageNumber, or the holder's TextViews stay null.
     */
    private final int mResource;

    public SearchAdapter(Context context, int resource, List<SearchResult> searchResults) {
        super(context, resource, searchResults);
        this.context = context;
        this.mResource = resource;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Setup view holder
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(mResource, null);

            viewHolder.lblText = (TextView) view.findViewById(R.id.lblSearchResult);
            viewHolder.lblPage = (TextView) view.findViewById(R.id.lblPageNumber);

            view.setTag(viewHolder);
        } else {
            // A recycled row is assumed to carry the ViewHolder set in the branch above.
            viewHolder = (ViewHolder) view.getTag();
        }

        // Set field values on the view holder
        SearchResult result = getItem(position);
        // A null item yields empty text and no matched terms rather than failing.
        String resultText = result != null ? result.ShortText : "";
        List matchedTerms = result != null ? result.WordLocations : null;
        SpannableString foundKeywords = SnippetGenerator.shrinkResultText(view.getContext(), resultText, matchedTerms);
        viewHolder.lblText.setText(foundKeywords);

        String pageLabel = result != null ? result.PageLabel : null;
        if (pageLabel != null && !pageLabel.isEmpty()) {

            String templatizedPageNumber = context.getString(R.string.Book_PageNumber);
            // Fills the placeholder in the localized template, so a label of 12 replaces each
            // {Var:PageNumber} in it.
            templatizedPageNumber = templatizedPageNumber.replace("{Var:PageNumber}", pageLabel);

            viewHolder.lblPage.setText(templatizedPageNumber);
            viewHolder.lblPage.setVisibility(View.VISIBLE);
        } else {
            // Clearing and hiding the label stops a recycled row from showing the previous
            // result's page.
            viewHolder.lblPage.setText("");
            viewHolder.lblPage.setVisibility(View.GONE);
        }

        return view; // Return the custom view.
    }

    public final class ViewHolder {
        TextView lblText;
        TextView lblPage;
    }
}
