/*
 * Binds views from the reader layout into fields of a ReaderFragmentActivity and clears them
 * again. The one-argument constructor takes the activity window's decor view as the root. The
 * two-argument constructor looks up each id under that root, casts the view to the field's type,
 * and loads the bookmark icon string from resources. unbind drops the target and nulls every view
 * field. It works once; a second call throws.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvilin.books.app.android.R;

public class ReaderFragmentActivity_ViewBinding implements Unbinder {
  private ReaderFragmentActivity target;

  public ReaderFragmentActivity_ViewBinding(ReaderFragmentActivity target) {
    // The decor view covers the whole window, so every id is searched across the activity. The
    // content view must already be set, or the lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  public ReaderFragmentActivity_ViewBinding(ReaderFragmentActivity target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing under source or the view has another type. The quoted
    // text names the field in the error, so a broken layout points to the field that failed.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.editCardLayout = Utils.findRequiredViewAsType(source, R.id.edit_note_card, "field 'editCardLayout'", LinearLayout.class);
    target.leftButtonBar = Utils.findRequiredViewAsType(source, R.id.leftButtonBar, "field 'leftButtonBar'", LinearLayout.class);
    target.rightButtonBar = Utils.findRequiredViewAsType(source, R.id.rightButtonBar, "field 'rightButtonBar'", LinearLayout.class);
    target.btnNavControls = Utils.findRequiredViewAsType(source, R.id.btnNavControls, "field 'btnNavControls'", Button.class);
    target.btnToc = Utils.findRequiredViewAsType(source, R.id.btnToc, "field 'btnToc'", Button.class);
    target.btnHighlights = Utils.findRequiredViewAsType(source, R.id.btnHighlights, "field 'btnHighlights'", Button.class);
    target.btnBookmarks = Utils.findRequiredViewAsType(source, R.id.btnBookmarks, "field 'btnBookmarks'", Button.class);
    target.btnHistory = Utils.findRequiredViewAsType(source, R.id.btnHistory, "field 'btnHistory'", Button.class);
    target.btnSearch = Utils.findRequiredViewAsType(source, R.id.btnSearch, "field 'btnSearch'", Button.class);
    target.btnSpacer = Utils.findRequiredViewAsType(source, R.id.btnSpacer, "field 'btnSpacer'", Button.class);
    target.btnSettings = Utils.findRequiredViewAsType(source, R.id.btnSettings, "field 'btnSettings'", Button.class);
    target.btnBookmarkToggle = Utils.findRequiredViewAsType(source, R.id.btnBookmarkToggle, "field 'btnBookmarkToggle'", Button.class);
    target.btnTextToSpeech = Utils.findRequiredViewAsType(source, R.id.btnTextToSpeech, "field 'btnTextToSpeech'", Button.class);
    target.contentWrapper = Utils.findRequiredViewAsType(source, R.id.content_wrapper, "field 'contentWrapper'", FrameLayout.class);
    target.navigationContentLayout = Utils.findRequiredViewAsType(source, R.id.navigation_content, "field 'navigationContentLayout'", FrameLayout.class);
    target.marginaliaContentLayout = Utils.findRequiredViewAsType(source, R.id.marginalia_content, "field 'marginaliaContentLayout'", FrameLayout.class);
    target.bookFragmentContainer = Utils.findRequiredViewAsType(source, R.id.book_content, "field 'bookFragmentContainer'", FrameLayout.class);
    // This lookup has no type, so the field accepts any View.
    target.navigationBar = Utils.findRequiredView(source, R.id.bookControls, "field 'navigationBar'");
    target.spineInfo = Utils.findRequiredViewAsType(source, R.id.spine_info, "field 'spineInfo'", TextView.class);
    target.btnPageNumber = Utils.findRequiredViewAsType(source, R.id.physical_page_number, "field 'btnPageNumber'", Button.class);

    // Resources come from the source view's context. On the one-argument path that is the
    // activity's own window.
    Context context = source.getContext();
    Resources res = context.getResources();
    // A string, not a view, so unbind leaves this field as it is.
    target.bookMarkOnIconText = res.getString(R.string.fa_bookmark);
  }

  @Override
  public void unbind() {
    ReaderFragmentActivity target = this.target;
    // this.target is nulled just after this check, so a repeat unbind hits it and throws instead
    // of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields stops the activity from holding views of a torn-down layout after
    // unbind.
    target.toolbar = null;
    target.editCardLayout = null;
    target.leftButtonBar = null;
    target.rightButtonBar = null;
    target.btnNavControls = null;
    target.btnToc = null;
    target.btnHighlights = null;
    target.btnBookmarks = null;
    target.btnHistory = null;
    target.btnSearch = null;
    target.btnSpacer = null;
    target.btnSettings = null;
    target.btnBookmarkToggle = null;
    target.btnTextToSpeech = null;
    target.contentWrapper = null;
    target.navigationContentLayout = null;
    target.marginaliaContentLayout = null;
    target.bookFragmentContainer = null;
    target.navigationBar = null;
    target.spineInfo = null;
    target.btnPageNumber = null;
  }
}
