/*
 * Callback that receives a selected page number as a String rather than an int.
 */
package com.lorvilin.books.app.android.ui.reader;

public interface OnPageSelectedListener {
    void onPageSelected(String pageNum);
}
