/*
 * No-op StethoHelper whose init does nothing and whose initInterceptor returns null.
 */
package com.lorvilin.books.app.android.util;

import android.content.Context;

import com.facebook.stetho.okhttp3.StethoInterceptor;

public class FakeStethoHelper implements StethoHelper {

    public void init(Context c) {
        //Do Nothing
    }

    public StethoInterceptor initInterceptor() {
        return null;
    }
}
