/*
 * Holds a search's target string, its original and expanded term lists, and the individual
 * results.
 */
package com.lorvilin.books.app.android.data.search.model;

import java.util.List;

public class SearchResults {
    public String PageSearchResultTarget;
    public List<String> OriginalSearchTerms;
    public List<String> ExpandedSearchTerms;
    public List<SearchResult> Results;
}
