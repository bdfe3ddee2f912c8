/*
 * Contract for setting up Stetho with a Context and supplying an OkHttp interceptor.
 */
package com.lorvilin.books.app.android.util;

import android.content.Context;

import com.facebook.stetho.okhttp3.StethoInterceptor;

public interface StethoHelper {

    void init(Context c);

    StethoInterceptor initInterceptor();
}
