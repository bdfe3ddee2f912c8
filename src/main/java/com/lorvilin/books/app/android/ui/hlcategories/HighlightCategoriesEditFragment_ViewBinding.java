/*
 * Binds the list, the empty view and the add button of HighlightCategoriesEditFragment to views
 * inside the given layout and clears them on unbind, which is allowed once per binding.
 */
package com.lorvilin.books.app.android.ui.hlcategories;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvilin.books.app.android.R;

public class HighlightCategoriesEditFragment_ViewBinding implements Unbinder
{
    private HighlightCategoriesEditFragment target;

    @UiThread
    public HighlightCategoriesEditFragment_ViewBinding(HighlightCategoriesEditFragment target, View source)
    {
        this.target = target;

        // Each lookup fails with the quoted field name when the id is missing or the view has a
        // different type.
        target.highlightCategoryList = Utils.findRequiredViewAsType(source, R.id.list_highlightCategories, "field 'highlightCategoryList'", RecyclerView.class);
        // The empty view is held as a plain View, so a view of any type with this id is accepted.
        target.emptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
        target.floatingActionButton = Utils.findRequiredViewAsType(source, R.id.add_button, "field 'floatingActionButton'", FloatingActionButton.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        HighlightCategoriesEditFragment target = this.target;
        // Unbinding a second time is refused here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.highlightCategoryList = null;
        target.emptyView = null;
        target.floatingActionButton = null;
    }
}
