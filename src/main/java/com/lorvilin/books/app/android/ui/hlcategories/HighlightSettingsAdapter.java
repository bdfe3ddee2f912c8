/*
 * Pager adapter for the highlight settings tabs: it always reports two pages and creates a fresh
 * HighlightCategoriesEditFragment for each, passing the page position as the buttonName argument.
 */
package com.lorvilin.books.app.android.ui.hlcategories;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class HighlightSettingsAdapter extends FragmentStatePagerAdapter {
    final String[] tabTitles;

    public HighlightSettingsAdapter(FragmentManager fm, String[] tabTitles) {
        super(fm);
        this.tabTitles = tabTitles;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter calls this only when it has no live fragment for the position,
        // and it keeps the saved state of pages it destroys.
        HighlightCategoriesEditFragment fragment = new HighlightCategoriesEditFragment();
        Bundle args = new Bundle();
        args.putInt("buttonName", position);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // tabTitles needs at least two entries, because positions 0 and 1 are requested.
        return this.tabTitles[position];
    }

    @Override
    public int getCount() {
        return 2;
    }
}
