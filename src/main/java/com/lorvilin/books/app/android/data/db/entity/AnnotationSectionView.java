package com.lorvilin.books.app.android.data.db.entity;

/**
 * Retrieves the section details of an annotation.
 */
public
class AnnotationSectionView {
    /**
     * Field names must match the query's column names for Room mapping.
     */
    public int id;
    public int sectionIndex;
    public String sectionTitle;
}
