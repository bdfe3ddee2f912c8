/*
 * Display model for a highlight: the annotation's text and note, its category's name, colour and
 * flags, and its position in the book. Value equality covers all thirteen data fields, and the
 * hash over the same fields is cached after the first call.
 */
package com.lorvilin.books.app.android.data.db.entity;

import com.lorvilin.books.app.android.util.EqualsUtil;
import com.lorvilin.books.app.android.util.HashCodeUtil;

/**
 * Retrieves the fields needed to display a highlight.
 */
public
class HighlightView {
    public
    String annotationId;
    public
    String textSnippet;
    public
    String note;
    public
    String highlightCategoryGuid;
    public
    String highlightCategoryName;
    public
    boolean isSubscription;
    public
    boolean isVisible;
    public
    String sharerInitials;
    public
    String colour;
    public
    String location;
    public
    String pageNumber;
    public
    String sectionTitle;
    public
    int sectionIndex;

    /**
     * Cache for hashCode(); 0 means it has not been computed yet, and the field is left out of
     * equals.
     */
    private
    int hashCode;

    public
    boolean hasNote() {
        // A note made only of whitespace still counts as present; only null or an empty string
        // gives false.
        return note != null && !note.isEmpty();
    }

    @Override
    public
    boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof HighlightView)) return false;

        HighlightView otherView = (HighlightView) obj;

        // Compares every data field through EqualsUtil, using the same set that hashCode uses, so
        // equal views also hash alike.
        return
                EqualsUtil.areEqual(annotationId, otherView.annotationId) &&
                EqualsUtil.areEqual(textSnippet, otherView.textSnippet) &&
                EqualsUtil.areEqual(note, otherView.note) &&
                EqualsUtil.areEqual(highlightCategoryGuid, otherView.highlightCategoryGuid) &&
                EqualsUtil.areEqual(highlightCategoryName, otherView.highlightCategoryName) &&
                EqualsUtil.areEqual(isSubscription, otherView.isSubscription) &&
                EqualsUtil.areEqual(isVisible, otherView.isVisible) &&
                EqualsUtil.areEqual(sharerInitials, otherView.sharerInitials) &&
                EqualsUtil.areEqual(colour, otherView.colour) &&
                EqualsUtil.areEqual(location, otherView.location) &&
                EqualsUtil.areEqual(pageNumber, otherView.pageNumber) &&
                EqualsUtil.areEqual(sectionTitle, otherView.sectionTitle) &&
                EqualsUtil.areEqual(sectionIndex, otherView.sectionIndex);
    }

    @Override
    public
    int hashCode() {
        // The hash is computed from the field values on the first call and then reused. If the
        // combined hash happens to be 0, it is recomputed on every call.
        if (hashCode == 0) {
            // Starts at 23 and folds in each field in the same order that equals lists them.
            int result = 23;
            result = HashCodeUtil.hash(result, annotationId);
            result = HashCodeUtil.hash(result, textSnippet);
            result = HashCodeUtil.hash(result, note);
            result = HashCodeUtil.hash(result, highlightCategoryGuid);
            result = HashCodeUtil.hash(result, highlightCategoryName);
            result = HashCodeUtil.hash(result, isSubscription);
            result = HashCodeUtil.hash(result, isVisible);
            result = HashCodeUtil.hash(result, sharerInitials);
            result = HashCodeUtil.hash(result, colour);
            result = HashCodeUtil.hash(result, location);
            result = HashCodeUtil.hash(result, pageNumber);
            result = HashCodeUtil.hash(result, sectionTitle);
            hashCode = HashCodeUtil.hash(result, sectionIndex);
        }

        return hashCode;
    }
}
