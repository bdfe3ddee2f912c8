/*
 * Binds HighlightCategoriesActivity's toolbar, pager and tab fields to views found by id and
 * clears them again on unbind. Both constructors set all three fields, and unbind can run only
 * once per binding.
 */
package com.lorvilin.books.app.android.ui.hlcategories;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvilin.books.app.android.R;

public class HighlightCategoriesActivity_ViewBinding implements Unbinder
{
    private HighlightCategoriesActivity target;

    @UiThread
    public HighlightCategoriesActivity_ViewBinding(HighlightCategoriesActivity target)
    {
        // With no explicit root, the lookup starts from the window's decor view, which contains
        // the content view set in onCreate.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HighlightCategoriesActivity_ViewBinding(HighlightCategoriesActivity target, View source)
    {
        this.target = target;

        // Each lookup fails with the quoted field name when the id is missing or the view has
        // another type.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.mPager = Utils.findRequiredViewAsType(source, R.id.highlight_pager, "field 'mPager'", ViewPager.class);
        target.mTabs = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'mTabs'", TabLayout.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        HighlightCategoriesActivity target = this.target;
        // A second unbind is refused here instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.mPager = null;
        target.mTabs = null;
    }
}
