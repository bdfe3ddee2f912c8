/*
 * Binds a PDFViewFragment's PDFViewer control and bookmark flag image from its layout, and clears
 * both in unbind. The viewer lookup also checks type, so the pdfviewctrl id must name a PDFViewer.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.ui.custom.PDFViewer;

public class PDFViewFragment_ViewBinding implements Unbinder {
  private PDFViewFragment target;

  @UiThread
  public PDFViewFragment_ViewBinding(PDFViewFragment target, View source) {
    this.target = target;

    target.mPDFView = Utils.findRequiredViewAsType(source, R.id.pdfviewctrl, "field 'mPDFView'", PDFViewer.class);
    target.mBookmarkFlag = Utils.findRequiredViewAsType(source, R.id.img_bookmark_flag, "field 'mBookmarkFlag'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PDFViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields makes a second unbind throw IllegalStateException.
    this.target = null;

    target.mPDFView = null;
    target.mBookmarkFlag = null;
  }
}
