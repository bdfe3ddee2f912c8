/*
 * Binds the views of one book row to the fields of a BookAdapter.BookViewHolder and clears them
 * again. The constructor looks up each view by resource id under the given source view and stores
 * it on the holder. Utils raises an error naming the field when a required view is missing or has
 * the wrong type. The holder is kept in target until unbind runs, which nulls the same fields and
 * can succeed only once.
 */
package com.lorvilin.books.app.android.ui.library;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvilin.books.app.android.R;

public class BookAdapter$BookViewHolder_ViewBinding implements Unbinder {
  private BookAdapter.BookViewHolder target;

  public BookAdapter$BookViewHolder_ViewBinding(BookAdapter.BookViewHolder target, View source) {
    this.target = target;

    // Every lookup here is required, so a row layout passed to BookAdapter must contain all of
    // these ids. The expiry views are left to the holder's own optional lookups.
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.book_lblTitle, "field 'lblTitle'", TextView.class);
    target.lblSubTitle = Utils.findRequiredViewAsType(source, R.id.book_lblSubTitle, "field 'lblSubTitle'", TextView.class);
    target.imgBookCover = Utils.findRequiredViewAsType(source, R.id.bookImage, "field 'imgBookCover'", ImageView.class);
    target.btnMenu = Utils.findRequiredView(source, R.id.bookMenu, "field 'btnMenu'");
    target.progressLayout = Utils.findRequiredView(source, R.id.progressLayout, "field 'progressLayout'");
    target.lblProgress = Utils.findRequiredViewAsType(source, R.id.lblProgress, "field 'lblProgress'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progBar, "field 'progressBar'", ProgressBar.class);
    // Even though it is named like an image, this view is bound as a TextView, which matches the
    // field type declared in BookViewHolder.
    target.imgStatusBadge = Utils.findRequiredViewAsType(source, R.id.imgStatusBadge, "field 'imgStatusBadge'", TextView.class);
    target.imgDownloadStatus = Utils.findRequiredView(source, R.id.imgDownloadStatus, "field 'imgDownloadStatus'");
    target.imgBookOptions = Utils.findRequiredViewAsType(source, R.id.imgBookOptions, "field 'imgBookOptions'", TextView.class);
    target.placeholderBookImage = Utils.findRequiredView(source, R.id.placeholderBookImage, "field 'placeholderBookImage'");
  }

  @Override
  public void unbind() {
    BookAdapter.BookViewHolder target = this.target;
    // Clearing target before the fields are nulled makes a second unbind call fail here instead of
    // silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblTitle = null;
    target.lblSubTitle = null;
    target.imgBookCover = null;
    target.btnMenu = null;
    target.progressLayout = null;
    target.lblProgress = null;
    target.progressBar = null;
    target.imgStatusBadge = null;
    target.imgDownloadStatus = null;
    target.imgBookOptions = null;
    target.placeholderBookImage = null;
  }
}
