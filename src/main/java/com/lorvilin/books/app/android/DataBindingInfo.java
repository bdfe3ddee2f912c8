/*
 * Declares an empty public class with no fields or methods.
 */
package com.lorvilin.books.app.android;

public class DataBindingInfo {
}
