/*
 * Position data for one word: its ordinal in the book, a word type, its offsets and its fragment
 * id.
 */
package com.lorvilin.books.app.android.data.search.model;

public class WordLocation {
    public int BookOrdinalPosition;
    public int WordType;
    public int StartingOffset;
    public int EndingOffset;
    public int FragmentId;
}
