/*
 * One search term, whether it was stemmed, and its list of word locations.
 */
package com.lorvilin.books.app.android.data.search.model;

import java.util.List;

public class SearchTerm {
    public String Term;
    public boolean IsStemmed;
    public List<WordLocation> WordLocations;
}
