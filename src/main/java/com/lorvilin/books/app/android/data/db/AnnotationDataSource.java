/*
 * Implements the annotation repository on top of AnnotationDao, adding sync-status bookkeeping and
 * a note-text search that builds SearchResults. Local edits (insert, update, delete, note,
 * category and location changes, clearing notes, marking for deletion) are handed to the injected
 * Executor, where any exception is logged and dropped, so callers get neither a result nor an
 * error back. Reads, upsert, the id and category deletes, updateAfterSync and the search run on
 * the caller's thread. The list queries return the DAO's LiveData unchanged.
 */
package com.lorvilin.books.app.android.data.db;

import android.arch.lifecycle.LiveData;
import android.util.Log;

import com.lorvilin.books.app.android.data.db.entity.Annotation;
import com.lorvilin.books.app.android.data.db.entity.BookmarkView;
import com.lorvilin.books.app.android.data.db.entity.HighlightView;
import com.lorvilin.books.app.android.data.search.model.FragmentWordLocation;
import com.lorvilin.books.app.android.data.search.model.SearchResult;
import com.lorvilin.books.app.android.data.search.model.SearchResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import javax.inject.Inject;

import static com.lorvilin.books.app.android.util.Enumerations.SyncStatusType.Modified;
import static com.lorvilin.books.app.android.util.Enumerations.SyncStatusType.New;
import static com.lorvilin.books.app.android.util.Enumerations.SyncStatusType.Unmodified;
import static com.lorvilin.books.app.android.util.TimeUtilities.getISO8601StringForCurrentDate;
import static java.util.Arrays.asList;

public class AnnotationDataSource implements AnnotationRepository {
    private final AnnotationDao annotationDao;
    /**
     * Runs every fire-and-forget write, so the thread and order in which those writes apply depend
     * on this Executor.
     */
    private final Executor executor;

    @Inject
    public AnnotationDataSource(AnnotationDao dao, Executor executor){
        this.annotationDao = dao;
        this.executor = executor;
    }

    /**
     * Queues insertSync and returns at once; the row ids returned by the DAO insert are discarded.
     */
    @Override
    public void insert(final Annotation... annotation){
        executor.execute(()->{
            try{insertSync(annotation);}
            catch (Exception e){
                Log.e("AnnotationDataSource", "insert failed", e);
            }
        });
    }

    /**
     * Overwrites both sync statuses of every passed annotation with New before inserting, so a
     * later markForDeletion deletes the row outright instead of flagging it.
     */
    private void insertSync(final Annotation... annotation){
        for(Annotation annotationIn : annotation){
            annotationIn.clientSyncStatus = New;
            annotationIn.syncStatus = New;
        }
        annotationDao.insert(annotation);
    }

    @Override
    public void update(final Annotation... annotation) {
        executor.execute(()->{
            try{updateSync(annotation);}
            catch (Exception e){
                Log.e("AnnotationDataSource", "update failed", e);
            }
        });
    }

    /**
     * An annotation still New keeps that status because it has never been synced; any other status
     * becomes Modified before the DAO update.
     */
    private void updateSync(final Annotation... annotation) {
        for(Annotation annotationIn : annotation){
            if(annotationIn.clientSyncStatus != New)
                annotationIn.clientSyncStatus = Modified;
        }
        annotationDao.update(annotation);
    }

    /**
     * Removes the rows directly and changes no sync status, unlike markForDeletion.
     */
    @Override
    public void delete(final Annotation... annotation) {
        executor.execute(()->{
            try {annotationDao.delete(annotation); }
            catch (Exception e){
                Log.e("AnnotationDataSource", "delete failed", e);
            }
        });
    }

    /**
     * Looks the annotation up by annotationId on the caller's thread, sets clientSyncStatus to
     * Unmodified, and then updates the existing row or inserts a new one.
     */
    @Override
    public void upsert(Annotation annotation) {
        Annotation existingAnnotation = selectById(annotation.annotationId);
        annotation.clientSyncStatus = Unmodified;

        if(existingAnnotation == null){
            annotationDao.insert(annotation);
        }else{
            // Makes the update carry the stored row's id instead of whatever id the incoming
            // object held; syncStatus is left as the caller set it.
            annotation.id = existingAnnotation.id;
            annotationDao.update(annotation);
        }
    }

    @Override
    public Annotation selectById(String annotationId) {
        return annotationDao.selectById(annotationId);
    }

    @Override
    public LiveData<List<Annotation>> selectModified() {
        return annotationDao.selectModified();
    }

    @Override
    public List<Annotation> selectModifiedSync() {
        return annotationDao.selectModifiedSync();
    }

    @Override
    public LiveData<List<BookmarkView>> selectBookmarksByPage(int bookId, String pageNumber) {
        // Wraps the single page in a one-element array and reuses the page-set query.
        return annotationDao.selectBookmarksByPageSet(bookId, new String[] {pageNumber});
    }

    @Override
    public LiveData<List<HighlightView>> selectHighlightsByPage(int bookId, String pageNumber) {
        return annotationDao.selectHighlightsByPageSet(bookId, new String[] {pageNumber});
    }

    @Override
    public LiveData<List<BookmarkView>> selectBookmarksByPageSet(int bookId, String[] pageNumbers) {
        return annotationDao.selectBookmarksByPageSet(bookId, pageNumbers);
    }

    @Override
    public LiveData<List<HighlightView>> selectHighlightsByPageSet(int bookId, String[] pageNumbers) {
        return annotationDao.selectHighlightsByPageSet(bookId, pageNumbers);
    }

    @Override
    public LiveData<List<BookmarkView>> selectBookmarksBySection(int bookId, int sectionId) {
        return annotationDao.selectBookmarksBySection(bookId, sectionId);
    }

    @Override
    public LiveData<List<HighlightView>> selectHighlightsBySection(int bookId, int sectionId) {
        return annotationDao.selectHighlightsBySection(bookId, sectionId);
    }

    @Override
    public LiveData<List<BookmarkView>> selectBookmarks(int bookId) {
        return annotationDao.selectBookmarks(bookId);
    }

    @Override
    public LiveData<List<HighlightView>> selectHighlights(int bookId, int sectionNumber, String categoryGuid) {
        return annotationDao.selectHighlights(bookId, sectionNumber, categoryGuid);
    }

    /**
     * Returns a SearchResults whose OriginalSearchTerms holds the lowercased, trimmed query split
     * on spaces, and whose Results stays empty for queries shorter than three characters.
     */
    @Override
    public SearchResults searchNoteText(int bookId, String text){
        SearchResults searchResults = new SearchResults();
        searchResults.Results = new ArrayList<>();
        searchResults.OriginalSearchTerms = new ArrayList<>();

        text = text.toLowerCase().trim();

        // For example, "  Red Fox " becomes "red fox" and yields the terms red and fox, while a
        // one-word query becomes a single term.
        if (text.contains(" ")) {
            searchResults.OriginalSearchTerms.addAll(asList(text.split(" ")));
        }else{
            searchResults.OriginalSearchTerms.add(text);
        }

        // Short queries stop here after the terms are filled, so the query "ab" returns one term
        // and no results.
        if (text.length() < 3 || text.trim().length() < 3) {
            return searchResults;
        }

        // Any exception while querying or mapping is printed, and the results gathered up to that
        // point are still returned.
        try {

                List<HighlightView> results = annotationDao.searchNoteText(bookId, text);

                for (HighlightView result : results) {
                    int start;
                    int end;

                   // Offsets come from finding the whole lowercased query in the lowercased note.
                   // For the note "The red fox ran" and the query "red fox", start is 4 and end is
                   // 11. When the exact phrase is absent, start falls back to 0 and end to the
                   // query length.
                   start = result.note.toLowerCase().indexOf(text);
                   if(start < 0) start = 0;
                    end = start + text.length();

                    SearchResult searchResult = new SearchResult();
                    searchResult.PageNumber = result.pageNumber;
                    // The offsets index into this note text, while the highlighted passage itself
                    // goes into FragmentText.
                    searchResult.ShortText = result.note;
                    searchResult.WordLocations = Collections.singletonList(new FragmentWordLocation(start, end));
                    searchResult.searchInTextbook = false; // is actually searching in note
                    searchResult.Location = result.location;
                    searchResult.AnnotationId = result.annotationId;
                    searchResult.HighlightCategoryGuid = result.highlightCategoryGuid;
                    searchResult.HighlightCategoryColour = result.colour;
                    searchResult.HighlightCategoryIsSubscription = result.isSubscription;
                    searchResult.HighlightCategorySharerInitials = result.sharerInitials;
                    searchResult.FragmentText = result.textSnippet;
                    searchResult.SectionTitle = result.sectionTitle;
                    searchResults.Results.add(searchResult);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        return searchResults;
    }

    /**
     * The edit time is read on the executor thread when the task runs, not when this method is
     * called.
     */
    @Override
    public void updateNote(String annotationId, String note){
        executor.execute(()->{
            try {annotationDao.updateNote(annotationId, note, getISO8601StringForCurrentDate()); }
            catch (Exception e){
                Log.e("AnnotationDataSource", "updateNote failed", e);
            }
        });
    }

    @Override
    public void updateCategory(String annotationId, String categoryGuid){
        executor.execute(() -> {
            try {annotationDao.updateCategory(annotationId, categoryGuid, getISO8601StringForCurrentDate()); }
            catch (Exception e) {
                Log.e("AnnotationDataSource", "updateCategory failed", e);
            }
        });
    }

    @Override
    public void updateLocation(String annotationId, String location, String pageNumber, String textSnippet){
        executor.execute(()-> {
            try {annotationDao.updateLocation(annotationId, location, pageNumber, textSnippet, getISO8601StringForCurrentDate()); }
            catch (Exception e) {
                Log.e("AnnotationDataSource", "updateLocation failed", e);
            }
        });
    }

    @Override
    public void clearNote(String annotationId){
        executor.execute(()-> {
            try {annotationDao.clearNote(annotationId, getISO8601StringForCurrentDate()); }
            catch (Exception e) {
                Log.e("AnnotationDataSource", "clearNote failed", e);
            }
        });
    }

    /**
     * Runs synchronously and removes the row whatever its sync status; markForDeletion is the path
     * that takes sync status into account.
     */
    @Override
    public void deleteById(String annotationId){
        annotationDao.deleteById(annotationId);
    }

    @Override
    public void deleteByCategory(String categoryGuid){
        // Runs synchronously and, like deleteById, applies no sync-status handling.
        annotationDao.deleteByCategory(categoryGuid);
    }

    /**
     * Runs the DAO's deleteSyncDeleted and then its updateStatusPostSync on the caller's thread.
     */
    @Override
    public void updateAfterSync() {
        annotationDao.updateAfterSync();
    }

    /**
     * Queued like the other edits, so both the status read and the delete-or-flag step run on the
     * executor thread.
     */
    @Override
    public void markForDeletion(String annotationId) {
        executor.execute(()-> {
            try {annotationDao.markForDeletion(annotationId); }
            catch (Exception e) {
                Log.e("AnnotationDataSource", "markForDeletion failed", e);
            }
        });
    }

    /**
     * Delegates to the DAO's selectAnnotationView synchronously, under a different name.
     */
    @Override
    public HighlightView selectHighlightView(String annotationId) {
        return annotationDao.selectAnnotationView(annotationId);
    }
}
