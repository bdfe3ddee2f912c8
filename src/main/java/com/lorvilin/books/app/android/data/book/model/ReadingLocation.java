/*
 * Abstract base for reading positions that holds shared public metadata fields, which subclasses
 * and callers set directly. Each subclass supplies its own persisted string, JSON form, comparison
 * and History record.
 */
package com.lorvilin.books.app.android.data.book.model;

import com.lorvilin.books.app.android.data.db.entity.History;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReadingLocation {
    public String pageLabel;
    public int sectionIndex;
    public String sectionTitle;
    public String[] pageSet;
    public String textSnippet;
    public boolean isFromNavigationAction;
    public String recordedOnDevice;
    public String recordedOnDateTime;
    public int bookFileVersionId;

    public abstract String toPersistedFormat();

    public abstract JSONObject toJSON() throws JSONException;

    public abstract boolean equals(ReadingLocation other);

    public abstract History toHistory();
}
