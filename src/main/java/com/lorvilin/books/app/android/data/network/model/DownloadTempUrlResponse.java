/*
 * Temporary download URLs for a book file and its extras, plus URL parameters and an expiry
 * timestamp kept as a string.
 */
package com.lorvilin.books.app.android.data.network.model;

public class DownloadTempUrlResponse {
    public String FileUrl;
    public String PdfMetadataUrl;
    public String SearchDbUrl;
    public String UrlParams;
    public String FullUrl;
    public String ExpiryDateTime;
}
