/*
 * Holds the start and end character offsets of one matched word within a fragment's text.
 */
package com.lorvilin.books.app.android.data.search.model;

public class FragmentWordLocation {
    public int startingOffset;
    public int endingOffset;

    public FragmentWordLocation(int startingOffset, int endingOffset) {
        this.startingOffset = startingOffset;
        this.endingOffset = endingOffset;
    }
}
