/*
 * Declares one binding id constant, _all, fixed at zero.
 */
package com.lorvilin.books.app.android;

public class BR {
  public static final int _all = 0;
}
