/*
 * ButterKnife binder that fills BookInfoActivity's annotated view fields from a view tree and
 * nulls them again on unbind. Each lookup is required, so a missing view or one of the wrong type
 * fails binding at once rather than leaving a null field. lblBookExpiry and expiryView are bound
 * as plain View with no type check. One binder holds one target, and a second unbind throws.
 */
package com.lorvilin.books.app.android.ui.library;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvilin.books.app.android.R;

public class BookInfoActivity_ViewBinding implements Unbinder {
  private BookInfoActivity target;

  @UiThread
  public BookInfoActivity_ViewBinding(BookInfoActivity target) {
    // The single-argument form searches the activity's whole decor view, so this binding covers
    // the toolbar as well as the content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookInfoActivity_ViewBinding(BookInfoActivity target, View source) {
    // The target is kept only so unbind can clear the same fields later.
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.bookImage = Utils.findRequiredViewAsType(source, R.id.bookImage, "field 'bookImage'", ImageView.class);
    target.book_lblTitle = Utils.findRequiredViewAsType(source, R.id.book_lblTitle, "field 'book_lblTitle'", TextView.class);
    target.book_lblSubTitle = Utils.findRequiredViewAsType(source, R.id.book_lblSubTitle, "field 'book_lblSubTitle'", TextView.class);
    target.lblPageCount = Utils.findRequiredViewAsType(source, R.id.lblPageCount, "field 'lblPageCount'", TextView.class);
    target.lblBookExpiry = Utils.findRequiredView(source, R.id.lblBookExpiry, "field 'lblBookExpiry'");
    target.lblPublishedDate = Utils.findRequiredViewAsType(source, R.id.lblPublishedDate, "field 'lblPublishedDate'", TextView.class);
    target.lblPublisher = Utils.findRequiredViewAsType(source, R.id.lblPublisher, "field 'lblPublisher'", TextView.class);
    target.lblFileType = Utils.findRequiredViewAsType(source, R.id.lblFileType, "field 'lblFileType'", TextView.class);
    target.lblDescription = Utils.findRequiredViewAsType(source, R.id.lblDescription, "field 'lblDescription'", TextView.class);
    target.expiryView = Utils.findRequiredView(source, R.id.expiryView, "field 'expiryView'");
    target.expiryText = Utils.findRequiredViewAsType(source, R.id.expiryText, "field 'expiryText'", TextView.class);
    target.expiryIcon = Utils.findRequiredViewAsType(source, R.id.expiryIcon, "field 'expiryIcon'", TextView.class);
    target.btnOpen = Utils.findRequiredViewAsType(source, R.id.btnOpen, "field 'btnOpen'", Button.class);
    target.lblAtaTime = Utils.findRequiredViewAsType(source, R.id.lblAtaTime, "field 'lblAtaTime'", TextView.class);
    target.lblInOneDay = Utils.findRequiredViewAsType(source, R.id.lblInOneDay, "field 'lblInOneDay'", TextView.class);
    target.drmCopyInfoTL = Utils.findRequiredViewAsType(source, R.id.DRMCopyInfoTL, "field 'drmCopyInfoTL'", TableLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookInfoActivity target = this.target;
    // target is set to null on the first unbind, so a repeated call is caught here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each field stops the activity holding references to views that are no longer in
    // use.
    target.toolbar = null;
    target.bookImage = null;
    target.book_lblTitle = null;
    target.book_lblSubTitle = null;
    target.lblPageCount = null;
    target.lblBookExpiry = null;
    target.lblPublishedDate = null;
    target.lblPublisher = null;
    target.lblFileType = null;
    target.lblDescription = null;
    target.expiryView = null;
    target.expiryText = null;
    target.expiryIcon = null;
    target.btnOpen = null;
    target.lblAtaTime = null;
    target.lblInOneDay = null;
    target.drmCopyInfoTL = null;
  }
}
