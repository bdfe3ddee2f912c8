/*
 * Links TocTreeItemHolder's arrowView and titleView to the nested_icon and content_title views of
 * a row, and clears them on unbind. ButterKnife.bind in createNodeView creates one for each row
 * view.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvilin.books.app.android.R;

public class TocTreeItemHolder_ViewBinding implements Unbinder {
  private TocTreeItemHolder target;

  @UiThread
  public TocTreeItemHolder_ViewBinding(TocTreeItemHolder target, View source) {
    this.target = target;

    // Throws if either view is missing or is not a TextView, naming the field in the message.
    target.arrowView = Utils.findRequiredViewAsType(source, R.id.nested_icon, "field 'arrowView'", TextView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.content_title, "field 'titleView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TocTreeItemHolder target = this.target;
    // Unbinding twice throws, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.arrowView = null;
    target.titleView = null;
  }
}
