/*
 * Declares FileDownloadClient as a class with no fields or methods.
 */
package com.lorvilin.books.app.android.data.network;

public class FileDownloadClient {
}
