/*
 * Groups a list of search terms with a list of text fragments.
 */
package com.lorvilin.books.app.android.data.search.model;

import java.util.List;

public class SearchData {
    public List<SearchTerm> SearchTerms;
    public List<Fragment> Fragments;
}
