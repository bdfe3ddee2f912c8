package com.lorvilin.books.app.android.ui.custom;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.lorvilin.books.app.android.R;

/**
 * RecyclerView for the book library: a grid sized by the book cover width, and an empty view
 * shown while the adapter has no items.
 */
public class CustomRecyclerView extends RecyclerView {

    private View emptyView;

    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        updateEmptyView();
    }

    /**
     * Number of grid columns: as many book covers as fit across the screen, at least one.
     */
    public int numGridColumns() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float coverWidth = getResources().getDimension(R.dimen.book_cover_width);
        return Math.max(1, (int) (metrics.widthPixels / coverWidth));
    }

    public void setGridLayoutManager(GridLayoutManager layoutManager) {
        setLayoutManager(layoutManager);
    }

    /**
     * The view is shown while the adapter is missing or empty, and hidden otherwise.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
