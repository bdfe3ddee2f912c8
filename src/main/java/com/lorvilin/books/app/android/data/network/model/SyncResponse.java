/*
 * Sync reply holding annotation, highlight category and licensed book entity arrays, plus the new
 * sync token and metadata.
 */
package com.lorvilin.books.app.android.data.network.model;

import com.lorvilin.books.app.android.data.db.entity.Annotation;
import com.lorvilin.books.app.android.data.db.entity.HighlightCategory;
import com.lorvilin.books.app.android.data.db.entity.LicensedBook;

public class SyncResponse {
    public Annotation[] Annotations;
    public HighlightCategory[] HighlightCategories;
    public LicensedBook[] LicensedBooks;
    public String SyncToken;

    public SyncMetadata Metadata;
}
