/*
 * Shows highlight categories as checkbox rows in the highlights dialog. The items list, context
 * and click callback come from BaseHighlightCategoryListAdapter. Each bound row stores its
 * HighlightCategory as the view tag, and the listener attached at creation reads that tag when
 * clicked. A click therefore reports whichever category the recycled row currently shows.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.data.db.entity.HighlightCategory;
import com.lorvilin.books.app.android.ui.custom.DataListAdapter;
import com.lorvilin.books.app.android.ui.hlcategories.BaseHighlightCategoryListAdapter;
import com.lorvilin.books.app.android.util.CommonUtilities;

public class HighlightsDialogListAdapter extends BaseHighlightCategoryListAdapter{

    public HighlightsDialogListAdapter(@NonNull Context context, DataListAdapter.ItemCallback<HighlightCategory> clickCallback) {
	    super(context, clickCallback);
    }

    @NonNull
    @Override
    public HighlightCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.highlight_cat_checkbox, parent, false);
        view.setOnClickListener(v -> {
            // Reading the tag at click time keeps the listener correct after the row is rebound to
            // another item. Setting it here attaches it once per view instead of on every bind.
            clickCallback.onClick(view.getTag()); // dont put line in onBindViewHolder
        });
        return new HighlightCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        HighlightCategoryViewHolder highlightCategoryHolder = (HighlightCategoryViewHolder) holder;
        final HighlightCategory highlightCategory = items.get(i);
        int hexColour;

        highlightCategoryHolder.itemView.setTag(highlightCategory);
        highlightCategoryHolder.checkBox.setChecked(highlightCategory.isVisible);
        highlightCategoryHolder.lblTitle.setText(highlightCategory.highlightCategoryName);
        // The literal "EMPTY" marks a category with no stored colour, and such rows fall back to
        // the app's accent colour. Any other value goes through CommonUtilities.rgbaToHexLong and
        // is narrowed to an int colour.
        if (highlightCategory.colour.equals("EMPTY"))
            hexColour = ContextCompat.getColor(context, R.color.accentColor);
        else
            hexColour = (int) CommonUtilities.rgbaToHexLong(highlightCategory.colour);
        highlightCategoryHolder.colorMarker.setBackgroundColor(hexColour);
        // Show and populate initials if the category itself is part of a subscription.
        highlightCategoryHolder.sharedBadge.setText(highlightCategory.isSubscription ? highlightCategory.sharerInitials : "");
        // GONE rather than INVISIBLE, so rows of non-shared categories give up the badge's space.
        highlightCategoryHolder.sharedBadge.setVisibility(highlightCategory.isSubscription ? View.VISIBLE : View.GONE);
    }

    static class HighlightCategoryViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.colorMarker)
        View colorMarker;
        @BindView(R.id.lblTitle)
        TextView lblTitle;
        @BindView(R.id.checkbox)
        AppCompatCheckBox checkBox;
        @BindView(R.id.sharedBadge)
        TextView sharedBadge;

        HighlightCategoryViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
