/*
 * Draws one navigation-tree row: a title and an arrow glyph that expands or collapses the node.
 * createNodeView inflates the row and binds both views. toggle swaps the arrow between plus and
 * minus whenever the tree view changes the node's state.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorvilin.books.app.android.R;
import com.unnamed.b.atv.model.TreeNode;

public class TocTreeItemHolder extends TreeNode.BaseNodeViewHolder<TocTreeItemHolder.IconTreeItem> {

    TextView arrowView;

    TextView titleView;

    TocTreeItemHolder(Context context) {
        super(context);
    }

    /**
     * Data on each node: the display title, and the NavigationElement later passed to
     * navigateFromToC.
     */
    static class IconTreeItem {
        final String text;
        final Object navigationValue;

        IconTreeItem(String text, Object navigationValue) {
            this.text = text;
            this.navigationValue = navigationValue;
        }
    }


    @Override
    public View createNodeView(final TreeNode node, IconTreeItem value) {

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.toc_icon_item, null, false);
        ButterKnife.bind(this, view);

        // populate the content
        titleView.setText(value.text);
        // Padding is in pixels and widens the arrow's tap area.
        arrowView.setPadding(30, 30, 30, 30);

        if(node.isLeaf()) {
            // Leaf arrows are made transparent rather than removed, so they keep their space and
            // titles stay aligned.
            arrowView.setTextColor(context.getResources().getColor(R.color.transparent));
        }

        // The arrow toggles the node through the holder's tree view; taps on the row itself go to
        // TocFragment.onClick.
        arrowView.setOnClickListener( clicked -> tView.toggleNode(node)
        );

        return view;
    }

    @Override
    public void toggle(boolean active) {
        arrowView.setText(context.getResources().getString(active ? R.string.fa_minus : R.string.fa_plus));
    }

}
