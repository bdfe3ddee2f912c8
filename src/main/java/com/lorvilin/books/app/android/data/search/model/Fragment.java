/*
 * Plain data holder for one searchable text fragment with its location, page number and text.
 */
package com.lorvilin.books.app.android.data.search.model;

public class Fragment {
    public int FragmentId;
    public String Location;
    public String PageNumber;
    public String FragmentText;
}
