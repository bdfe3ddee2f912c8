/*
 * Room entity for one annotation row, linked to a book version through BookFileVersionId.
 * BookFileVersionId and AnnotationId each have a non-unique index, so lookups by either column
 * avoid a full scan while duplicate values are still allowed.
 */
package com.lorvilin.books.app.android.data.db.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.lorvilin.books.app.android.util.Enumerations;

@Entity(
        tableName = "Annotation",
        indices = {
                @Index(value = "BookFileVersionId"),
                @Index(value = "AnnotationId"),
        }
)
public
class Annotation {
    @PrimaryKey
    @NonNull
    public
    int id;
    @ColumnInfo(name = "BookFileVersionId")
    public
    int bookFileVersionId;
    @NonNull
    @ColumnInfo(name = "AnnotationId")
    public
    String annotationId;
    public
    Enumerations.AnnotationType type;
    public
    String location;
    public
    String pageNumber;

    public
    int sectionIndex;
    public
    String sectionTitle;
    public
    String textSnippet;
    public
    String note;
    public
    String highlightCategoryGuid;
    public
    int highlightCategoryId;
    public
    String clientModifiedDateTime;
    public
    Enumerations.SyncStatusType clientSyncStatus;
    public
    Enumerations.SyncStatusType syncStatus;
    public
    boolean isConflict;
}
