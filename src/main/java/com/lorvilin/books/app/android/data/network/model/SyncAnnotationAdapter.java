/*
 * Moshi adapter that converts between the nested SyncAnnotation wire shape and the flat Annotation
 * entity. On read, Moshi first parses the JSON into SyncAnnotation and annotationFromJson copies
 * it across, turning integer codes into enum values; on write, annotationToJson builds the wire
 * object and Moshi serialises that.
 */
package com.lorvilin.books.app.android.data.network.model;

import com.lorvilin.books.app.android.data.db.entity.Annotation;
import com.lorvilin.books.app.android.util.Enumerations;
import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

public class SyncAnnotationAdapter {
    /**
     * AnnotationDetail must be present, because it is read with no null check; a missing detail
     * object throws NullPointerException during parsing.
     */
    @FromJson
    Annotation annotationFromJson(SyncAnnotation syncAnnotation) {
        Annotation annotation = new Annotation();
        annotation.annotationId = syncAnnotation.AnnotationId;
        annotation.syncStatus = Enumerations.SyncStatusType.fromInt(syncAnnotation.SyncStatus);
        annotation.isConflict = syncAnnotation.IsConflict;

        annotation.type = Enumerations.AnnotationType.fromInt(syncAnnotation.AnnotationDetail.AnnotationType);
        annotation.bookFileVersionId = syncAnnotation.AnnotationDetail.BookFileVersionId;
        annotation.clientModifiedDateTime = syncAnnotation.AnnotationDetail.ClientModifiedDateTime;
        annotation.location = syncAnnotation.AnnotationDetail.Location;
        annotation.note = syncAnnotation.AnnotationDetail.Note;
        annotation.textSnippet = syncAnnotation.AnnotationDetail.TextSnippet;
        annotation.sectionTitle = syncAnnotation.AnnotationDetail.SectionTitle;
        annotation.sectionIndex = syncAnnotation.AnnotationDetail.SectionIndex;
        annotation.pageNumber = syncAnnotation.AnnotationDetail.PageNumber;
        annotation.highlightCategoryGuid = syncAnnotation.AnnotationDetail.HighlightCategoryGuid;
        return annotation;
    }

    @ToJson
    SyncAnnotation annotationToJson(Annotation annotation) {
        SyncAnnotation syncAnnotation = new SyncAnnotation();
        syncAnnotation.AnnotationId = annotation.annotationId;
        // The outgoing status is read from clientSyncStatus, while incoming JSON fills syncStatus,
        // so the two directions use different entity fields.
        syncAnnotation.SyncStatus = annotation.clientSyncStatus.getVal();
        syncAnnotation.IsConflict = annotation.isConflict;

        // A new Detail is always built, so the written JSON always carries a detail object even
        // when the entity's fields are null.
        syncAnnotation.AnnotationDetail = new SyncAnnotation.Detail();
        // type must be non-null because getVal is called on it, as clientSyncStatus must be above.
        syncAnnotation.AnnotationDetail.AnnotationType = annotation.type.getVal();
        syncAnnotation.AnnotationDetail.BookFileVersionId = annotation.bookFileVersionId;
        syncAnnotation.AnnotationDetail.ClientModifiedDateTime = annotation.clientModifiedDateTime;
        syncAnnotation.AnnotationDetail.Location = annotation.location;
        syncAnnotation.AnnotationDetail.Note = annotation.note;
        syncAnnotation.AnnotationDetail.TextSnippet = annotation.textSnippet;
        syncAnnotation.AnnotationDetail.SectionTitle = annotation.sectionTitle;
        syncAnnotation.AnnotationDetail.SectionIndex = annotation.sectionIndex;
        syncAnnotation.AnnotationDetail.PageNumber = annotation.pageNumber;
        syncAnnotation.AnnotationDetail.HighlightCategoryGuid = annotation.highlightCategoryGuid;
        return syncAnnotation;
    }
}
