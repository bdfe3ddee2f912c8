/*
 * Mutable record for one search hit, carrying display texts, location and page data, rank, the
 * fragment text with the offsets of its matched words, and annotation and highlight-category
 * details.
 */
package com.lorvilin.books.app.android.data.search.model;

import java.util.List;

public class SearchResult {

    public String ShortText;
    public String Location;
    public String SectionTitle;
    public String TitlePrefix;
    public String PageLabel;
    /**
     * Typed as Object, so this class fixes no structure for the value.
     */
    public Object PDFHighLights;
    public int Rank;
    public int FragmentId;
    public String PageNumber;
    public List<FragmentWordLocation> WordLocations;
    public boolean searchInTextbook;
    public String AnnotationId;
    public String FragmentText;
    public String HighlightCategoryColour;
    public String HighlightCategoryGuid;
    public String HighlightCategorySharerInitials;
    public boolean HighlightCategoryIsSubscription;
}
