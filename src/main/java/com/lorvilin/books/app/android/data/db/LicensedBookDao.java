/*
 * Declares the Room queries on the LicensedBook table that LicensedBookDataSource calls; Room
 * generates the implementation. Writes aimed at one row pick it by BookFileVersionId, while the
 * reset, post-sync and deleted-book updates have no WHERE clause and touch every row. Plain lists
 * serve the data source's synchronous readers, and the three sorted book lists come back as
 * LiveData, which Room refreshes whenever the table changes. Status columns are set either from
 * Enumerations constants spliced into the SQL text or from enum parameters.
 */
package com.lorvilin.books.app.android.data.db;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Transaction;
import android.arch.persistence.room.Update;

import com.lorvilin.books.app.android.data.db.entity.LicensedBook;
import com.lorvilin.books.app.android.data.db.entity.LicensedBookView;
import com.lorvilin.books.app.android.util.Enumerations;

import java.util.List;

/**
 * Because this is an abstract class, updateAfterSync can have a concrete body, which Room wraps in
 * a transaction; Room generates the subclass that implements every abstract query.
 */
@Dao
public
abstract class LicensedBookDao {
    // region Inserts

    @Insert
    abstract long[] insert(LicensedBook... book);

    // endregion

    // region Updates

    @Update
    abstract int update(LicensedBook... book);

    // endregion

    // region Deletes

    @Delete
    abstract int delete(LicensedBook... book);

    /**
     * Removes every row of that version, and a version with no rows changes nothing.
     * dealWithBookVersions calls it once for each other version of a book.
     */
    @Query("DELETE FROM LicensedBook WHERE BookFileVersionId = :bookFileVersionId")
    abstract void deleteByBookFileVersionId(int bookFileVersionId);

    // endregion

    // region Queries
    // count the books whose download is in progress
    @Query("SELECT COUNT(*) FROM LicensedBook WHERE LocalBookStatus in (2, 3)")
    abstract int downloadsInProgressCount();

    /**
     * DISTINCT collapses duplicates, so each version id of the book appears once; an unknown
     * bookId yields an empty list.
     */
    @Query("SELECT DISTINCT BookFileVersionId FROM LicensedBook " +
            "WHERE BookId = :bookId")
    abstract List<Integer> selectVersionsByBookId(int bookId);

    /**
     * Each version id whose status equals the given value appears once; if none match, the list is
     * empty.
     */
    @Query("SELECT DISTINCT BookFileVersionId FROM LicensedBook " +
            "WHERE LocalBookStatus = :localBookStatus")
    abstract List<Integer> selectVersionsByLocalBookStatus(Enumerations.LocalBookStatusType localBookStatus);

    /**
     * Compares against the raw stored value 0 rather than an Enumerations constant, and returns
     * book ids, not version ids, each once.
     */
    @Query("SELECT DISTINCT BookId FROM LicensedBook " +
            "WHERE LocalBookStatus = 0")
    abstract List<Integer> selectDownloadedBookID();

    /**
     * Highest Id comes first. Room re-runs this query and emits a new list on the LiveData
     * whenever LicensedBook changes.
     */
    @Query("SELECT * FROM LicensedBook ORDER BY Id DESC")
    abstract LiveData<List<LicensedBook>> selectAllBooksOrderedByRecent();

    /**
     * COLLATE NOCASE ignores ASCII letter case, so "apple" sorts before "Banana" instead of after
     * it.
     */
    @Query("SELECT * FROM LicensedBook ORDER BY Title COLLATE NOCASE")
    abstract LiveData<List<LicensedBook>> selectAllBooksOrderedByTitle();

    /**
     * Contributors IS NULL is 0 for rows with contributors and 1 for rows without, so books with
     * no contributors sort last; ties then order by Contributors without regard to case.
     */
    @Query("SELECT * FROM LicensedBook ORDER BY Contributors IS NULL, Contributors COLLATE NOCASE")
    abstract LiveData<List<LicensedBook>> selectAllBooksOrderedByContributors();

    /**
     * Loads only the sync-related columns, and Room fills the LicensedBookView fields with the
     * same names instead of building full entities.
     */
    @Query("SELECT LocalBookStatus, ClientLatestReadingLocation, ClientLatestReadingDateTime, DeviceFriendlyName, IsInitialSync, BookFileVersionId FROM LicensedBook")
    abstract List<LicensedBookView> selectSyncViews();

    /**
     * Returns null when no row has that version id; upsert relies on this to choose between insert
     * and update.
     */
    @Query("SELECT * FROM LicensedBook WHERE BookFileVersionId = :bookFileVersionId")
    abstract LicensedBook selectByBookFileVersionId(int bookFileVersionId);

    /**
     * Because the return type is a boxed Integer, a NULL column comes back as null rather than 0.
     */
    @Query("SELECT DailyCopiedCharacters FROM LicensedBook WHERE BookFileVersionId = :bookFileVersionId")
    abstract Integer getDailyCopiedCharacters(int bookFileVersionId);

    // endregion

    // region Update Queries

    @Query("UPDATE LicensedBook " +
            "SET LicenseStatus = 0, " +
            "ClientLatestReadingLocation = null, " +
            "ClientLatestReadingDateTime = null, " +
            "DeviceFriendlyName = null")
    abstract void updateStatusesForDeletedBooks();

    /**
     * Annotation values must be compile-time constants, which is why
     * Enumerations.IS_INITIAL_SYNC_TYPE and DOWNLOADED_TYPE can be concatenated here. Rows in any
     * other status are left as they are.
     */
    @Query("UPDATE LicensedBook " +
            "SET LocalBookStatus = " + Enumerations.IS_INITIAL_SYNC_TYPE + ", " +
            "IsInitialSync = 1 " +
            "WHERE LocalBookStatus = " + Enumerations.DOWNLOADED_TYPE)
    abstract void updateIsInitialSyncForDownloadedBooks();

    /**
     * Touches every row. A downloaded row becomes IS_INITIAL_SYNC_TYPE; any other status,
     * including NULL, falls to ELSE and becomes NOT_DOWNLOADED_TYPE; and every row gets
     * IsInitialSync = 1.
     */
    @Query("UPDATE LicensedBook " +
            "SET LocalBookStatus = CASE " +
            "WHEN LocalBookStatus = " + Enumerations.DOWNLOADED_TYPE + " " +
            "THEN " + Enumerations.IS_INITIAL_SYNC_TYPE + " " +
            "ELSE " + Enumerations.NOT_DOWNLOADED_TYPE + " " +
            "END," +
            "IsInitialSync = 1")
    abstract void resetBookDownloadStatus();

    /**
     * Uses the same CASE mapping as the no-argument overload, but only on the rows of one version
     * id.
     */
    @Query("UPDATE LicensedBook " +
            "SET LocalBookStatus = CASE " +
            "WHEN LocalBookStatus = " + Enumerations.DOWNLOADED_TYPE + " " +
            "THEN " + Enumerations.IS_INITIAL_SYNC_TYPE + " " +
            "ELSE " + Enumerations.NOT_DOWNLOADED_TYPE + " " +
            "END," +
            "IsInitialSync = 1 " +
            "WHERE BookFileVersionId = :bookFileVersionId")
    abstract
    void resetBookDownloadStatus(int bookFileVersionId);

    /**
     * Writes only BookUpdateProgress on that version's rows; if no row matches, nothing changes.
     */
    @Query("UPDATE LicensedBook " +
            "SET BookUpdateProgress = :progressValue " +
            "WHERE BookFileVersionId = :bookFileVersionId")
    abstract
    void updateDownloadProgress(int bookFileVersionId, String progressValue);

    /**
     * Sets the status of one version only; other versions of the same book keep their own status.
     */
    @Query("UPDATE LicensedBook " +
            "SET LocalBookStatus = :localBookStatus " +
            "WHERE BookFileVersionId = :bookFileVersionId")
    abstract void updateBookStatus(int bookFileVersionId, Enumerations.LocalBookStatusType localBookStatus);

    /**
     * All three client reading fields are overwritten together, so the location, its timestamp and
     * the device always come from the same call.
     */
    @Query("UPDATE LicensedBook " +
            "SET ClientLatestReadingLocation = :latestReadingLocation, " +
            "ClientLatestReadingDateTime = :readingLocationDateTime, " +
            "DeviceFriendlyName = :deviceFriendlyName " +
            "WHERE BookFileVersionId = :bookFileVersionId")
    abstract void updateReadingLocation(int bookFileVersionId, String latestReadingLocation, String readingLocationDateTime, String deviceFriendlyName);

    /**
     * Changes only ClientSyncStatus for the version; upsert separately sets this field to
     * Unmodified whenever it stores a server copy.
     */
    @Query("UPDATE LicensedBook " +
            "SET ClientSyncStatus = :clientSyncStatus " +
            "WHERE BookFileVersionId = :bookFileVersionId")
    abstract void updateClientSyncStatus(int bookFileVersionId, Enumerations.SyncStatusType clientSyncStatus);

    /**
     * With no WHERE clause, every row is set to DOWNLOADED_TYPE and has IsInitialSync cleared,
     * whatever its previous status was.
     */
    @Query("UPDATE LicensedBook " +
            "SET LocalBookStatus = " + Enumerations.DOWNLOADED_TYPE + ", " +
            "IsInitialSync = 0")
    abstract void updateStatusPostSync();

    /**
     * Passing a null Integer stores NULL, which getDailyCopiedCharacters then returns as null.
     */
    @Query("UPDATE LicensedBook " +
            "SET DailyCopiedCharacters = :dailyCopiedCharacters " +
            "WHERE BookFileVersionId = :bookFileVersionId")
    abstract void updateDailyCopiedCharacters(int bookFileVersionId, Integer dailyCopiedCharacters);

    // endregion

    @Transaction
    void updateAfterSync() {
        // @Transaction makes Room run this body inside one database transaction, so any statements
        // added here commit or roll back together.
        updateStatusPostSync();
    }
}
