/*
 * Wire shape of one synced annotation: id, integer sync status and conflict flag at the top level,
 * with type, book version, position, note, snippet and highlight category in a nested Detail.
 */
package com.lorvilin.books.app.android.data.network.model;

public class SyncAnnotation {

    public static class Detail {
        public int AnnotationType;
        public int BookFileVersionId;
        public String ClientModifiedDateTime;
        public String Location;
        public String Note;
        public String TextSnippet;
        public String SectionTitle;
        public int SectionIndex;
        public String PageNumber;
        public String HighlightCategoryGuid;
    }


    public String AnnotationId;
    public int SyncStatus;
    public boolean IsConflict;
    public Detail AnnotationDetail;
}
