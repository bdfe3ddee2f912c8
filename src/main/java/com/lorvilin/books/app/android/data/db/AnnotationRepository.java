/*
 * Defines the annotation operations that AnnotationDataSource implements. insert, update and
 * delete are not declared here and are inherited through DataRepository. Methods that return
 * LiveData are observable queries, while the others return their value directly.
 */
package com.lorvilin.books.app.android.data.db;

import android.arch.lifecycle.LiveData;

import com.lorvilin.books.app.android.data.db.entity.Annotation;
import com.lorvilin.books.app.android.data.db.entity.BookmarkView;
import com.lorvilin.books.app.android.data.db.entity.HighlightView;
import com.lorvilin.books.app.android.data.search.model.SearchResults;

import java.util.List;

public interface AnnotationRepository extends DataRepository<Annotation> {

    /**
     * Plain-list counterpart of selectModified, for callers that need the rows immediately rather
     * than as observable data.
     */
    List<Annotation> selectModifiedSync();

    LiveData<List<Annotation>> selectModified();

    Annotation selectById(String annotationId);

    /**
     * Page numbers are strings; in AnnotationDataSource the single-page forms are served by the
     * page-set queries.
     */
    LiveData<List<BookmarkView>> selectBookmarksByPage(int bookId, String pageNumber);

    LiveData<List<HighlightView>> selectHighlightsByPage(int bookId, String pageNumber);

    LiveData<List<BookmarkView>> selectBookmarksByPageSet(int bookId, String[] pageNumbers);

    LiveData<List<HighlightView>> selectHighlightsByPageSet(int bookId, String[] pageNumbers);

    LiveData<List<BookmarkView>> selectBookmarksBySection(int bookId, int sectionNumber);

    LiveData<List<HighlightView>> selectHighlightsBySection(int bookId, int sectionNumber);

    LiveData<List<BookmarkView>> selectBookmarks(int bookId);

    LiveData<List<HighlightView>> selectHighlights(int bookId, int sectionNumber, String categoryGuid);

    SearchResults searchNoteText(int bookId, String query);

    void updateNote(String annotationId, String note);

    void updateCategory(String annotationId, String categoryGuid);

    void updateLocation(String annotationId, String location, String pageNumber, String textSnippet);

    void clearNote(String annotationId);

    void deleteById(String annotationId);

    void deleteByCategory(String categoryGuid);

    void upsert(Annotation annotation);

    void updateAfterSync();

    void markForDeletion(String annotationId);

    HighlightView selectHighlightView(String annotationId);
}
