/*
 * Declares the LicensedBook storage operations that callers use, with every per-version operation
 * keyed by bookFileVersionId. LicensedBookDataSource implements it, and its insert, update and
 * delete come from the DataRepository supertype.
 */
package com.lorvilin.books.app.android.data.db;

import android.arch.lifecycle.LiveData;

import com.lorvilin.books.app.android.data.db.entity.LicensedBook;
import com.lorvilin.books.app.android.data.db.entity.LicensedBookView;
import com.lorvilin.books.app.android.util.Enumerations;

import java.util.List;

public
interface LicensedBookRepository extends DataRepository<LicensedBook> {

    /**
     * Inserts when the version is not stored; otherwise updates it while keeping local fields.
     */
    void upsert(LicensedBook licensedBook);

    /**
     * The result is LiveData, so lists arrive asynchronously and are refreshed when the table
     * changes.
     */
    LiveData<List<LicensedBook>> getAllBooks(Enumerations.BookSortOrder sortOrder);

    LicensedBook getBook(int bookFileVersionId);

    List<LicensedBookView> selectSyncViews();

    boolean hasDownloadsInProgress();

    void resetBookDownloadStatus();

    void resetBookDownloadStatus(int bookFileVersionId);

    void updateDownloadProgress(int bookFileVersionId, final String progressValue);

    void updateDailyCopiedCharacters(int bookFileVersionId, final int productVal);

    Integer getDailyCopiedCharacters(final int bookFileVersionId);

    void updateBookStatus(int bookFileVersionId, Enumerations.LocalBookStatusType localBookStatus);

    void updateReadingLocation(int bookFileVersionId, final String clientLatestReadingLocation);

    void updateAfterSync();

    List<Integer> selectVersionsByBookId(int bookId);

    List<Integer> selectVersionsByLocalBookStatus(Enumerations.LocalBookStatusType localBookStatus);
}
