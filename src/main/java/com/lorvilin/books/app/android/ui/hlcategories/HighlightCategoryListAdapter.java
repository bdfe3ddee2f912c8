/*
 * RecyclerView adapter that renders highlight categories as rows with a colour marker, a title, a
 * sharing-status line and a shared badge. onCreateViewHolder inflates each row with a click
 * listener that forwards the view's tag, and onBindViewHolder stores the bound category in that
 * tag. A click therefore reports the category currently shown in the row, even after the row has
 * been recycled. The item list, context and click callback come from the base adapter.
 */
package com.lorvilin.books.app.android.ui.hlcategories;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.data.db.entity.HighlightCategory;
import com.lorvilin.books.app.android.ui.custom.DataListAdapter;
import com.lorvilin.books.app.android.util.CommonUtilities;
import com.lorvilin.books.app.android.util.Enumerations;

public class HighlightCategoryListAdapter
        extends BaseHighlightCategoryListAdapter {

    public HighlightCategoryListAdapter(Context context,
                                        DataListAdapter.ItemCallback<HighlightCategory> clickCallback) {
        super(context, clickCallback);
    }

    @Override
    public HighlightCategoryViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.highlight_cat_item, parent, false);
        // The tag is read at click time rather than captured here, because the same view is
        // rebound to other positions.
        v.setOnClickListener(view -> clickCallback.onClick(v.getTag()));

        return new HighlightCategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        HighlightCategoryViewHolder viewHolder = (HighlightCategoryViewHolder) holder;
        HighlightCategory category = items.get(position);

        // Set the item binding.
        viewHolder.itemView.setTag(category);

        String sharerName;

        // Set texts.
        viewHolder.lblTitle.setText(category.highlightCategoryName);
        // The stored colour string is converted to a numeric colour and narrowed to int, which
        // setBackgroundColor requires.
        viewHolder.colorMarker.setBackgroundColor((int) CommonUtilities.rgbaToHexLong(category.colour));
        // Subscribed categories show the sharer's initials in the badge and a status line. A
        // rescinded status takes priority over the sharer's name, and when neither applies the
        // line is blanked but stays visible.
        if (category.isSubscription) {
            String sharerInitials = category.sharerInitials;
            sharerName = category.sharerName;

            viewHolder.sharedBadge.setVisibility(View.VISIBLE);
            viewHolder.sharedBadge.setText(sharerInitials);
            viewHolder.sharingStatus.setVisibility(View.VISIBLE);
            if (category.subscriptionStatus == Enumerations.SubscriptionStatus.Rescinded) {
                viewHolder.sharingStatus.setText(R.string.Account_RescindedCategory);
            } else if (sharerName != null) {
                // The {Var:SharerName} token in the localized string is replaced by the sharer's
                // name.
                viewHolder.sharingStatus.setText(this.context.getString(R.string.Account_SharedBy).replace("{Var:SharerName}",
                        sharerName));
            } else {
                viewHolder.sharingStatus.setText("");
            }
        } else {
            // For the user's own categories, the badge and status line appear only when sharing is
            // on. A null code shows the requesting message instead of the code.
            boolean sharingEnabled = category.sharingStatus == Enumerations.SharingStatus.Shared;
            if (sharingEnabled) {
                String sharingCode = category.subscriptionCode;
                viewHolder.sharingStatus.setVisibility(View.VISIBLE);
                viewHolder.sharingStatus.setText(sharingCode == null
                        ? context.getString(R.string.Account_RequestingCategoryShareCode)
                        : this.context.getString(R.string.Account_SubscriptionCode) + " " + sharingCode);
                viewHolder.sharedBadge.setVisibility(View.VISIBLE);
            } else {
                // The status text is cleared and both views are hidden, so a recycled row keeps no
                // status from a shared category.
                viewHolder.sharingStatus.setVisibility(View.GONE);
                viewHolder.sharingStatus.setText("");
                viewHolder.sharedBadge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The fields are filled by ButterKnife.bind in the constructor, through the matching
     * ViewBinding class.
     */
    static class HighlightCategoryViewHolder extends RecyclerView.ViewHolder {
        View colorMarker;
        TextView lblTitle;
        TextView sharingStatus;
        TextView sharedBadge;

        HighlightCategoryViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
