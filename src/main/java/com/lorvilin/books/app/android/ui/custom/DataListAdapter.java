package com.lorvilin.books.app.android.ui.custom;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over a list of items. setItems replaces the list and notifies only the rows
 * that the subclass's diff rules find changed.
 */
public abstract class DataListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemCallback<T> {
        void onClick(T item);
    }

    protected Context context;
    protected List<T> items;
    // Raw type: subclasses pass the bound view's tag (an Object) to onClick.
    protected ItemCallback clickCallback;

    public DataListAdapter(Context context, ItemCallback<T> clickCallback) {
        this.context = context;
        this.clickCallback = clickCallback;
    }

    /**
     * Replaces the items; null empties the list.
     */
    public void setItems(final List<T> newItems) {
        final List<T> oldItems = this.items;
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems == null ? 0 : oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return newItems == null ? 0 : newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return DataListAdapter.this.areItemsTheSame(oldItems.get(oldItemPosition), newItems.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return DataListAdapter.this.areContentsTheSame(oldItems.get(oldItemPosition), newItems.get(newItemPosition));
            }
        });
        this.items = newItems;
        result.dispatchUpdatesTo(this);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    protected abstract boolean areItemsTheSame(T oldItem, T newItem);

    protected abstract boolean areContentsTheSame(T oldItem, T newItem);
}
