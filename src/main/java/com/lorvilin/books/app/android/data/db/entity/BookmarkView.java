package com.lorvilin.books.app.android.data.db.entity;

/**
 * Retrieves limited fields needed to display a bookmark.
 */
public
class BookmarkView {
    /**
     * Field names must match the selected columns for Room mapping.
     */
    public String annotationId;
    public String location;
    public String pageNumber;
    public int sectionIndex;
    public String sectionTitle;
    public String textSnippet;
}
