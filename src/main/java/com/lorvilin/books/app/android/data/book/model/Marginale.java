/*
 * Immutable pairing of a HighlightView with top and left integer coordinates and a PositionType
 * tag, ABSOLUTE or OFFSET, for how those coordinates are given.
 */
package com.lorvilin.books.app.android.data.book.model;

import com.lorvilin.books.app.android.data.db.entity.HighlightView;

public class Marginale {
    public final HighlightView highlightView;
    public final PositionType positionType;
    public final int top;
    public final int left;

    public Marginale(HighlightView highlightView, PositionType positionType, int top, int left) {
        this.highlightView = highlightView;
        this.positionType = positionType;
        this.top = top;
        this.left = left;
    }

    public enum PositionType {
        ABSOLUTE,
        OFFSET
    }
}
