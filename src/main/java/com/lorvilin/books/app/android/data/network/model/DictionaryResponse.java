/*
 * Carries one dictionary lookup result as an HTML fragment for display.
 */
package com.lorvilin.books.app.android.data.network.model;

public class DictionaryResponse {
    public String DisplayHtmlFragment;
}
