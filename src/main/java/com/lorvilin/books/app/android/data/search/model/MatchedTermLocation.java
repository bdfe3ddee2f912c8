/*
 * Plain record pairing a location string with start and end offsets inside a fragment.
 */
package com.lorvilin.books.app.android.data.search.model;

public class MatchedTermLocation {
    public String Location;
    public int StartingFragmentOffset;
    public int EndingFragmentOffset;
}
