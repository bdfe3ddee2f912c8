/*
 * Moshi adapter that maps between the nested SyncHighlightCategory wire shape and the flat
 * HighlightCategory entity in both directions. Reading copies the Detail fields up and turns the
 * sync, subscription and sharing integer codes into enum values; writing rebuilds a Detail and
 * turns those enums back into integers with getVal.
 */
package com.lorvilin.books.app.android.data.network.model;

import com.lorvilin.books.app.android.data.db.entity.HighlightCategory;
import com.lorvilin.books.app.android.util.Enumerations;
import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

public class SyncHighlightCategoryAdapter {

    /**
     * HighlightCategoryDetail is read with no null check, so JSON that lacks it throws
     * NullPointerException during parsing.
     */
    @FromJson
    HighlightCategory highlightCategoryFromJson(SyncHighlightCategory syncHighlightCategory) {
        HighlightCategory highlightCategory = new HighlightCategory();
        highlightCategory.highlightCategoryGuid = syncHighlightCategory.HighlightCategoryGuid;
        highlightCategory.syncStatus = Enumerations.SyncStatusType.fromInt(syncHighlightCategory.SyncStatus);
        highlightCategory.colour = syncHighlightCategory.HighlightCategoryDetail.Colour;
        highlightCategory.highlightCategoryName = syncHighlightCategory.HighlightCategoryDetail.HighlightCategoryName;
        highlightCategory.displaySequence = syncHighlightCategory.HighlightCategoryDetail.DisplaySequence;
        highlightCategory.isSubscription = syncHighlightCategory.HighlightCategoryDetail.IsSubscription;
        highlightCategory.subscriptionStatus = Enumerations.SubscriptionStatus.fromInt(syncHighlightCategory.HighlightCategoryDetail.SubscriptionStatus);
        highlightCategory.sharingStatus = Enumerations.SharingStatus.fromInt(syncHighlightCategory.HighlightCategoryDetail.SharingStatus);
        highlightCategory.sharerName = syncHighlightCategory.HighlightCategoryDetail.SharerName;
        highlightCategory.sharerInitials = syncHighlightCategory.HighlightCategoryDetail.SharerInitials;
        highlightCategory.subscriptionCode = syncHighlightCategory.HighlightCategoryDetail.SubscriptionCode;
        return highlightCategory;
    }

    /**
     * Unlike the annotation adapter, the outgoing status is read from syncStatus, the same field
     * that reading fills.
     */
    @ToJson
    SyncHighlightCategory highlightCategoryToJson(HighlightCategory highlightCategory) {
        SyncHighlightCategory syncHighlightCategory = new SyncHighlightCategory();
        syncHighlightCategory.HighlightCategoryGuid = highlightCategory.highlightCategoryGuid;
        // syncStatus, subscriptionStatus and sharingStatus must all be non-null, because getVal is
        // called on each of them.
        syncHighlightCategory.SyncStatus = highlightCategory.syncStatus.getVal();
        // A new Detail is always built, so the written JSON always contains a detail object.
        syncHighlightCategory.HighlightCategoryDetail = new SyncHighlightCategory.Detail();
        syncHighlightCategory.HighlightCategoryDetail.Colour = highlightCategory.colour;
        syncHighlightCategory.HighlightCategoryDetail.HighlightCategoryName = highlightCategory.highlightCategoryName;
        syncHighlightCategory.HighlightCategoryDetail.DisplaySequence = highlightCategory.displaySequence;
        syncHighlightCategory.HighlightCategoryDetail.IsSubscription = highlightCategory.isSubscription;
        syncHighlightCategory.HighlightCategoryDetail.SubscriptionStatus = highlightCategory.subscriptionStatus.getVal();
        syncHighlightCategory.HighlightCategoryDetail.SharingStatus = highlightCategory.sharingStatus.getVal();
        syncHighlightCategory.HighlightCategoryDetail.SharerName = highlightCategory.sharerName;
        syncHighlightCategory.HighlightCategoryDetail.SharerInitials = highlightCategory.sharerInitials;
        syncHighlightCategory.HighlightCategoryDetail.SubscriptionCode = highlightCategory.subscriptionCode;
        return syncHighlightCategory;
    }
}
