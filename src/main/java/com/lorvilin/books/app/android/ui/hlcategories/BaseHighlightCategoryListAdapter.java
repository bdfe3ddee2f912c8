/*
 * Supplies the highlight-category parts of a DataListAdapter: rows are matched by database id, a
 * field-by-field comparison decides whether a matched row has changed, and stable item ids come
 * from the same id.
 */
package com.lorvilin.books.app.android.ui.hlcategories;

import android.content.Context;

import com.lorvilin.books.app.android.data.db.entity.HighlightCategory;
import com.lorvilin.books.app.android.ui.custom.DataListAdapter;
import com.lorvilin.books.app.android.util.Objects;

public abstract class BaseHighlightCategoryListAdapter extends DataListAdapter<HighlightCategory>
{

    public BaseHighlightCategoryListAdapter(Context context, ItemCallback<HighlightCategory> callback)
    {
        super(context, callback);
        // Stable ids rely on getItemId below returning each category's database id.
        this.setHasStableIds(true);
    }


    @Override
    protected boolean areItemsTheSame(HighlightCategory oldItem, HighlightCategory newItem)
    {
        // The same id means the same category even if its fields changed; areContentsTheSame then
        // decides whether the row needs redrawing.
        return oldItem.id == newItem.id;
    }

    @Override
    protected boolean areContentsTheSame(HighlightCategory oldItem, HighlightCategory newItem)
    {
        // A difference in any one of these ten fields marks the row as changed; a field not
        // checked here can change without this method reporting it.
        if (!Objects.equals(oldItem.highlightCategoryGuid, newItem.highlightCategoryGuid))
            return false;

        if (!Objects.equals(oldItem.highlightCategoryName, newItem.highlightCategoryName))
            return false;

        if (oldItem.isVisible != newItem.isVisible)
            return false;

        if (oldItem.subscriptionStatus != newItem.subscriptionStatus)
            return false;

        if (oldItem.sharingStatus != newItem.sharingStatus)
            return false;

        if (!Objects.equals(oldItem.sharerName, newItem.sharerName))
            return false;

        if (!Objects.equals(oldItem.sharerInitials, newItem.sharerInitials))
            return false;

        if (!Objects.equals(oldItem.subscriptionCode, newItem.subscriptionCode))
            return false;

        if (oldItem.subscriberCount != newItem.subscriberCount)
            return false;

        if (!Objects.equals(oldItem.colour, newItem.colour))
            return false;

        return true;
    }


    @Override
    public long getItemId(int position)
    {
        // Equivalent to position < size: with three items, position 2 returns the third id, while
        // position 3 falls through to 0, as does a null list.
        if ((items != null) && (items.size() >= position + 1))
            return items.get(position).id;
        return 0;
    }

}
