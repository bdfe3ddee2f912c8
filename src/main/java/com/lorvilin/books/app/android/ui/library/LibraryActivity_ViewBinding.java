/*
 * Looks up the LibraryActivity's toolbar, filter and sort labels and containers, sync status label
 * and bar, drawer layout and drawer list by id and assigns them to the activity's fields, then
 * clears those fields again in unbind. Binding happens entirely in the constructor, so the views
 * must already be in the layout when it runs.
 */
package com.lorvilin.books.app.android.ui.library;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvilin.books.app.android.R;

public class LibraryActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private LibraryActivity target;

  public LibraryActivity_ViewBinding(LibraryActivity target) {
    // Searches the window's decor view, so the activity's content view must be set before this is
    // constructed.
    this(target, target.getWindow().getDecorView());
  }

  public LibraryActivity_ViewBinding(LibraryActivity target, View source) {
    this.target = target;

    // Butter Knife's findRequired helpers throw IllegalStateException naming the field when the id
    // is missing, so every listed view is mandatory in the layout.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.currentFilterName = Utils.findRequiredViewAsType(source, R.id.currentFilterName, "field 'currentFilterName'", TextView.class);
    target.currentSortName = Utils.findRequiredViewAsType(source, R.id.currentSortName, "field 'currentSortName'", TextView.class);
    target.mSyncStatus = Utils.findRequiredViewAsType(source, R.id.lblSyncStatus, "field 'mSyncStatus'", TextView.class);
    // Kept as a plain View, so no type is checked for the progress bar.
    target.mSyncBar = Utils.findRequiredView(source, R.id.sync_progress_bar, "field 'mSyncBar'");
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mDrawerList = Utils.findRequiredViewAsType(source, R.id.navDrawerList, "field 'mDrawerList'", ListView.class);
    target.filterSelection = Utils.findRequiredViewAsType(source, R.id.filterSelection, "field 'filterSelection'", LinearLayout.class);
    target.sortSelection = Utils.findRequiredViewAsType(source, R.id.sortSelection, "field 'sortSelection'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LibraryActivity target = this.target;
    // A second call throws instead of silently clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the activity from holding these views after unbind.
    target.toolbar = null;
    target.currentFilterName = null;
    target.currentSortName = null;
    target.mSyncStatus = null;
    target.mSyncBar = null;
    target.mDrawerLayout = null;
    target.mDrawerList = null;
    target.filterSelection = null;
    target.sortSelection = null;
  }
}
