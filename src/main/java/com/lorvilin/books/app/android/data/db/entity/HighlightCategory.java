/*
 * Room entity for a highlight category, holding its colour string, display order, visibility, and
 * subscription and sharing state. The colour is stored as given and converted on demand through
 * CommonUtilities.
 */
package com.lorvilin.books.app.android.data.db.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.lorvilin.books.app.android.util.CommonUtilities;
import com.lorvilin.books.app.android.util.Enumerations;

/**
 * Because the index is unique, two rows with the same HighlightCategoryId cannot both be stored;
 * the second insert fails under the default conflict strategy.
 */
@Entity(
        tableName = "HighlightCategory",
        indices = @Index(value = "HighlightCategoryId", unique = true)
)
public
class HighlightCategory {

    //region Fields

    @PrimaryKey
    @NonNull
    public
    int id;
    @ColumnInfo(name = "HighlightCategoryId")
    public
    int highlightCategoryId;
    public
    String highlightCategoryGuid;
    public
    String subscriptionCode;
    public
    String highlightCategoryName;
    public
    String colour;
    public
    int displaySequence;
    public
    boolean isVisible;
    public
    boolean isSubscription;
    public
    Enumerations.SubscriptionStatus subscriptionStatus;
    public
    Enumerations.SharingStatus sharingStatus;
    public
    String sharerName;
    public
    String sharerInitials;
    public
    Enumerations.SyncStatusType syncStatus;
    public
    int subscriberCount;

    //endregion

    //region Template Functions

    public
    double[] colourAsRgbaComponents() {
        // Converts colour afresh on every call; nothing is cached, and colourAsHexLong works the
        // same way.
        return CommonUtilities.rgbaToComponents(colour);
    }

    public
    long colourAsHexLong() {
        return CommonUtilities.rgbaToHexLong(colour);
    }

    //endregion
}
