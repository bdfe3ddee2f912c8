package com.lorvilin.books.app.android;

import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost finds its TabWidget through the activity, so a TabHost in a fragment's
 * view that is not attached yet (SearchFragment.onCreateView) has none; this one looks in its own
 * views, as the framework does. Use with @Config(shadows = InViewTabHost.class).
 */
@Implements(TabHost.class)
public class InViewTabHost extends ShadowTabHost {
    @RealObject
    private TabHost tabHost;

    @Implementation
    @Override
    protected TabWidget getTabWidget() {
        return tabHost.findViewById(android.R.id.tabs);
    }
}
