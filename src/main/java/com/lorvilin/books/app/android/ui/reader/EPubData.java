/*
 * Groups an opened EPUB container, its package and a requested reading location; all three fields
 * are transient, so serializing an EPubData keeps none of them and a deserialized copy has them
 * all null.
 */
package com.lorvilin.books.app.android.ui.reader;

import com.lorvilin.books.app.android.data.book.model.EpubReadingLocation;

import java.io.Serializable;

import org.readium.sdk.android.Container;

public class EPubData implements Serializable{
    public transient Container container;
    public transient org.readium.sdk.android.Package bookPackage;
    public transient EpubReadingLocation openPageRequest;
}
