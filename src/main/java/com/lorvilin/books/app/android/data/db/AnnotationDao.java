/*
 * Declares abstract queries and updates over stored annotations, which return entities,
 * HighlightView and BookmarkView rows, or LiveData lists of them, and adds two concrete methods
 * built from those abstractions. updateAfterSync chains two post-sync steps. markForDeletion reads
 * one annotation's client sync status and uses it to choose between deleting the row and setting
 * its status to Deleted.
 */
package com.lorvilin.books.app.android.data.db;

import android.arch.lifecycle.LiveData;

import com.lorvilin.books.app.android.data.db.entity.Annotation;
import com.lorvilin.books.app.android.data.db.entity.BookmarkView;
import com.lorvilin.books.app.android.data.db.entity.HighlightView;
import com.lorvilin.books.app.android.util.Enumerations;

import java.util.List;

import static com.lorvilin.books.app.android.util.Enumerations.SyncStatusType.Deleted;
import static com.lorvilin.books.app.android.util.Enumerations.SyncStatusType.New;

public abstract class AnnotationDao {

    abstract long[] insert(Annotation... annotation);

    abstract int update(Annotation... annotation);

    abstract int delete(Annotation... annotation);

    abstract LiveData<List<Annotation>> selectModified();

    abstract List<Annotation> selectModifiedSync();

    abstract Annotation selectById(String annotationId);

    abstract void deleteById(String annotationId);

    abstract void updateNote(String annotationId, String note, String isoDate);

    abstract void updateCategory(String annotationId, String categoryGuid, String isoDate);

    abstract void updateLocation(String annotationId, String location, String pageNumber, String textSnippet, String isoDate);

    abstract void updateClientSyncStatus(String annotationId, Enumerations.SyncStatusType clientSyncStatus);

    abstract Enumerations.SyncStatusType selectClientSyncStatus(String annotationId);

    abstract void clearNote(String annotationId, String isoDate);

    /**
     * Returns raw matches only; AnnotationDataSource.searchNoteText computes the match offsets and
     * builds the search results from these rows.
     */
    abstract List<HighlightView> searchNoteText(int bookId, String text);

    abstract void deleteByCategory(String categoryGuid);

    abstract LiveData<List<HighlightView>> selectHighlights(int bookId, int sectionNumber, String categoryGuid);

    abstract LiveData<List<HighlightView>> selectHighlightsBySection(int bookId, int sectionNumber);

    /**
     * Matches any page listed in the array; the single-page repository methods call this with a
     * one-element array.
     */
    abstract LiveData<List<HighlightView>> selectHighlightsByPageSet(int bookId, String[] pages);

    abstract HighlightView selectAnnotationView(String annotationId);

    abstract LiveData<List<BookmarkView>> selectBookmarksBySection(int bookId, int sectionId);

    abstract LiveData<List<BookmarkView>> selectBookmarks(int bookId);

    abstract LiveData<List<BookmarkView>> selectBookmarksByPageSet(int bookId, String[] pages);

    abstract void deleteSyncDeleted();

    abstract void updateStatusPostSync();

    /**
     * Runs on the caller's thread; AnnotationDataSource.updateAfterSync calls it directly, without
     * going through the executor.
     */
    void updateAfterSync(){
        deleteSyncDeleted();
        updateStatusPostSync();
    }

    // Annotations never synced are removed outright; synced ones are flagged for deletion on the next sync
    void markForDeletion(String annotationId){
        // Enum constants are compared by identity, so any status other than New, including a null
        // result, takes the flag-for-deletion branch.
        if(selectClientSyncStatus(annotationId) == New){
            deleteById(annotationId);
        }else{
            updateClientSyncStatus(annotationId, Deleted);
        }
    }
}
