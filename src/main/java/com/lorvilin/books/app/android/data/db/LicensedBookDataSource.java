/*
 * Implements LicensedBookRepository on top of LicensedBookDao. Caller-facing writes (insert,
 * update, delete, status, progress, reading location and copy count) are queued on the injected
 * Executor. Any exception from them is logged under LOG_TAG rather than returned, so callers get
 * neither a result nor an error. Reads, upsert and updateAfterSync call the DAO directly on the
 * calling thread. upsert merges a server copy with the stored row while keeping local-only fields;
 * when it inserts a new version, it first deletes the book's other versions and broadcasts each
 * deletion.
 */
package com.lorvilin.books.app.android.data.db;

import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lorvilin.books.app.android.ReaderApp;
import com.lorvilin.books.app.android.data.db.entity.LicensedBook;
import com.lorvilin.books.app.android.data.db.entity.LicensedBookView;
import com.lorvilin.books.app.android.util.Enumerations;
import com.lorvilin.books.app.android.util.TimeUtilities;

import java.util.List;
import java.util.concurrent.Executor;

import javax.inject.Inject;

public
class LicensedBookDataSource implements LicensedBookRepository {
    private static final String LOG_TAG = "LicensedBookDataSource";

    private final LicensedBookDao licensedBookDao;
    /**
     * Every queued write runs here, so this executor's threading and ordering decide whether two
     * posted writes can overlap or run out of order.
     */
    private final Executor executor;

    @Inject
    public
    LicensedBookDataSource(LicensedBookDao licensedBookDao, Executor exec) {
        this.licensedBookDao = licensedBookDao;
        this.executor = exec;
    }

    @Override
    public
    void insert(LicensedBook... licensedBooks) {
        final String methodName = "insert";
        // The insert is queued and the method returns at once, so a read made straight afterwards
        // may not see the new rows yet.
        executor.execute(() -> {
            try {
                insertSync(licensedBooks);
            } catch (Exception ex) {
                // Failures end here, including a primary-key conflict under @Insert's default
                // abort strategy: they are logged and not rethrown.
                Log.e(LOG_TAG, methodName + " failed", ex);
            }
        });
    }

    /**
     * Synchronous insert, used both by the queued insert and by upsert on the caller's thread.
     */
    private
    void insertSync(LicensedBook... licensedBooks) {
        licensedBookDao.insert(licensedBooks);
    }

    @Override
    public
    void update(final LicensedBook... licensedBooks) {
        final String methodName = "update";
        // Room's @Update matches rows by primary key id, so an object whose id has no stored row
        // changes nothing and raises no error.
        executor.execute(() -> {
            try {
                updateSync(licensedBooks);
            } catch (Exception ex) {
                Log.e(LOG_TAG, methodName + " failed", ex);
            }
        });
    }

    private
    void updateSync(final LicensedBook... licensedBooks) {
        licensedBookDao.update(licensedBooks);
    }

    @Override
    public
    void delete(LicensedBook... licensedBooks) {
        final String methodName = "delete";
        // @Delete also matches by primary key id, whereas dealWithBookVersions deletes by version
        // id.
        executor.execute(() -> {
            try {
                licensedBookDao.delete(licensedBooks);
            } catch (Exception ex) {
                Log.e(LOG_TAG, methodName + " failed", ex);
            }
        });
    }

    @Override
    public
    void upsert(final LicensedBook licensedBook) {
        // Runs on the caller's thread, not the executor; a null result means this version has
        // never been stored.
        LicensedBook existingBook = getBook(licensedBook.bookFileVersionId);

        if (existingBook == null) {
            // For example, with versions 10 and 11 of book 5 stored and version 12 of book 5
            // arriving, rows 10 and 11 are deleted and announced before row 12 is inserted.
            dealWithBookVersions(licensedBook.bookId, licensedBook.bookFileVersionId);
            licensedBook.clientSyncStatus = Enumerations.SyncStatusType.Unmodified;
            // A new version always starts as NotDownloaded with isInitialSync set, whatever the
            // incoming object held.
            licensedBook.localBookStatus = Enumerations.LocalBookStatusType.NotDownloaded;
            licensedBook.isInitialSync = true;
            insertSync(licensedBook);
        } else {
            // update it but leave some metadata untouched
            licensedBook.id = existingBook.id;
            // The id was copied just above because @Update locates the row by primary key. Sync
            // status is reset to Unmodified here, just as it is on insert.
            licensedBook.clientSyncStatus = Enumerations.SyncStatusType.Unmodified;
            licensedBook.localBookStatus = existingBook.localBookStatus;
            // A row marked Deleted is brought back as NotDownloaded and flagged for initial sync.
            if (existingBook.localBookStatus == Enumerations.LocalBookStatusType.Deleted) {
                licensedBook.localBookStatus = Enumerations.LocalBookStatusType.NotDownloaded;
                licensedBook.isInitialSync = true;
            }
            // This check comes after the Deleted branch, so a revived row never reaches it. A
            // Downloaded row always has isInitialSync cleared, while other statuses keep whatever
            // isInitialSync the incoming object carried.
            if (licensedBook.localBookStatus == Enumerations.LocalBookStatusType.Downloaded) {
                licensedBook.isInitialSync = false;
            }
            // The stored location, time and device are kept, as a set, only when the incoming
            // readingLocation is null; otherwise all three take the incoming values.
            if (licensedBook.readingLocation == null) {
                licensedBook.readingLocation = existingBook.readingLocation;
                licensedBook.readingLocationDateTime = existingBook.readingLocationDateTime;
                licensedBook.deviceFriendlyName = existingBook.deviceFriendlyName;
            }
            // These four fields are copied from the stored row on every update, so a server copy
            // never overwrites them.
            licensedBook.clientLatestReadingLocation = existingBook.clientLatestReadingLocation;
            licensedBook.clientLatestReadingDateTime = existingBook.clientLatestReadingDateTime;
            licensedBook.bookUpdateProgress = existingBook.bookUpdateProgress;
            licensedBook.dailyCopiedCharacters = existingBook.dailyCopiedCharacters;
            updateSync(licensedBook);
        }
    }

    /**
     * Runs on the caller's thread. Each removed version is announced once through
     * LocalBroadcastManager, with a DELETE_BOOK action extra and the version id, for receivers in
     * the same process.
     */
    private
    void dealWithBookVersions(int bookId, int actualBookFileVersionId) {
        // delete every other locally stored version of this book and announce each deletion
        List<Integer> versionIds = selectVersionsByBookId(bookId);

        for (Integer bfvid : versionIds) {
            // bfvid is unboxed for this comparison, so the values are compared rather than the
            // Integer references.
            if (bfvid != actualBookFileVersionId) {
                licensedBookDao.deleteByBookFileVersionId(bfvid);
                Intent delIntent = new Intent("broadcast_event");
                delIntent.putExtra("broadcast_action", "DELETE_BOOK");
                delIntent.putExtra("BookFileVersionId", bfvid);
                LocalBroadcastManager.getInstance(ReaderApp.getInstance().getApplicationContext())
                        .sendBroadcast(delIntent);
            }
        }
    }

    public
    List<Integer> selectDownloadedBookID() {
        // Synchronous; returns book ids, not version ids.
        return licensedBookDao.selectDownloadedBookID();
    }

    @Override
    public
    LiveData<List<LicensedBook>> getAllBooks(Enumerations.BookSortOrder order) {
        // A null order throws NullPointerException from the switch, and any value other than TITLE
        // or AUTHOR gets the highest-Id-first list.
        switch (order) {
            case TITLE:
                return licensedBookDao.selectAllBooksOrderedByTitle();
            case AUTHOR:
                return licensedBookDao.selectAllBooksOrderedByContributors();
            default:
                return licensedBookDao.selectAllBooksOrderedByRecent();
        }
    }

    @Override
    public
    List<LicensedBookView> selectSyncViews() {
        return licensedBookDao.selectSyncViews();
    }

    @Override
    public
    LicensedBook getBook(int bookFileVersionId) {
        // Synchronous; returns null when the version is not stored.
        return licensedBookDao.selectByBookFileVersionId(bookFileVersionId);
    }

    @Override
    public
    boolean hasDownloadsInProgress() {
        // Synchronous count; returns true once at least one row is counted by
        // downloadsInProgressCount.
        return licensedBookDao.downloadsInProgressCount() > 0;
    }

    @Override
    public
    void resetBookDownloadStatus() {
        final String methodName = "resetBookDownloadStatus";
        // Queued like the other writes; the DAO query defines how each status is remapped.
        executor.execute(() -> {
            try {
                licensedBookDao.resetBookDownloadStatus();
            } catch (Exception ex) {
                Log.e(LOG_TAG, methodName + " failed", ex);
            }
        });
    }

    @Override
    public
    void resetBookDownloadStatus(final int bookFileVersionId) {
        final String methodName = "resetBookDownloadStatus(bfvid)";
        executor.execute(() -> {
            try {
                licensedBookDao.resetBookDownloadStatus(bookFileVersionId);
            } catch (Exception ex) {
                Log.e(LOG_TAG, methodName + " failed", ex);
            }
        });
    }

    @Override
    public
    void updateDownloadProgress(final int bookFileVersionId, final String progressValue) {
        final String methodName = "updateDownloadProgress";
        executor.execute(() -> {
            try {
                licensedBookDao.updateDownloadProgress(bookFileVersionId, progressValue);
            } catch (Exception ex) {
                Log.e(LOG_TAG, methodName + " failed", ex);
            }
        });
    }

    @Override
    public
    void updateDailyCopiedCharacters(int bookFileVersionId, final int characters) {

        // characters is boxed to a non-null Integer, so this path never stores NULL; the debug
        // line is logged only after the update returns without an exception.
        executor.execute(() -> {
            try {
                licensedBookDao.updateDailyCopiedCharacters(bookFileVersionId, characters);
                Log.d("DailyCopyCharacters", "field is updated with value: " + characters + " in db.");
            } catch (Exception ex) {
                Log.e(LOG_TAG, "updateDailyCopiedCharacters failed", ex);
            }
        });
    }

    @Override
    public
    Integer getDailyCopiedCharacters(int bookFileVersionId) {
        // Synchronous; returns null when nothing is stored for the version or the column is NULL.
        return licensedBookDao.getDailyCopiedCharacters(bookFileVersionId);
    }

    @Override
    public
    void updateBookStatus(int bookFileVersionId, Enumerations.LocalBookStatusType localBookStatus) {
        final String methodName = "updateBookStatus";
        executor.execute(() -> {
            try {
                licensedBookDao.updateBookStatus(bookFileVersionId, localBookStatus);
            } catch (Exception ex) {
                Log.e(LOG_TAG, methodName + " failed", ex);
            }
        });
    }

    @Override
    public
    void updateReadingLocation(int bookFileVersionId, final String clientLatestReadingLocation) {
        final String methodName = "updateReadingLocation";
        executor.execute(() -> {
            try {
                // The timestamp and Build.MODEL are read when the task runs, not when this method
                // is called, so a busy executor records the later time.
                licensedBookDao.updateReadingLocation(bookFileVersionId,
                                                      clientLatestReadingLocation,
                                                      TimeUtilities.getISO8601StringForCurrentDate(),
                                                      Build.MODEL);
            } catch (Exception ex) {
                Log.e(LOG_TAG, methodName + " failed for location " +
                               (clientLatestReadingLocation == null ? "(null)" : clientLatestReadingLocation),
                      ex);
            }
        });
    }

    @Override
    public
    void updateAfterSync() {
        // Unlike the other writes, this runs synchronously on the caller's thread inside the DAO's
        // transaction.
        licensedBookDao.updateAfterSync();
    }

    @Override
    public
    List<Integer> selectVersionsByBookId(int bookId) {
        return licensedBookDao.selectVersionsByBookId(bookId);
    }

    @Override
    public
    List<Integer> selectVersionsByLocalBookStatus(Enumerations.LocalBookStatusType localBookStatus) {
        return licensedBookDao.selectVersionsByLocalBookStatus(localBookStatus);
    }
}
