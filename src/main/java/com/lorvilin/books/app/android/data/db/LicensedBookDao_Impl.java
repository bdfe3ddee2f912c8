/*
 * Stores LicensedBook records in the LicensedBook table of a Room database and runs the fixed SQL
 * that the abstract LicensedBookDao declares. The constructor builds one insert adapter, one
 * delete adapter, one update adapter and eleven reusable SQL statements, all tied to the single
 * RoomDatabase kept in __db. The eleven statement-backed write methods share one shape: acquire
 * the shared statement, begin a transaction, bind arguments in the order of the SQL placeholders,
 * execute, mark success, then end the transaction and release the statement in finally. The three
 * LiveData queries read the whole table again each time Room reports a change to LicensedBook,
 * while the other queries run once on the calling thread and copy cursor columns into entities,
 * views or integers. Enum-typed fields pass through BookTypeConverters on the way in and on the
 * way out, so the integers in the table are whatever those converters produce.
 */
package com.lorvilin.books.app.android.data.db;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.lorvilin.books.app.android.data.db.entity.LicensedBook;
import com.lorvilin.books.app.android.data.db.entity.LicensedBookView;
import com.lorvilin.books.app.android.util.Enumerations;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implements every abstract query of LicensedBookDao against one RoomDatabase. The adapter fields
 * are raw types, so passing LicensedBook arrays to them would raise unchecked warnings; the
 * annotation silences those warnings for the whole class.
 */
@SuppressWarnings("unchecked")
public class LicensedBookDao_Impl extends LicensedBookDao {
  /**
   * Shared by every adapter, statement and query below. It also supplies the transaction calls and
   * the invalidation tracker that the LiveData queries observe.
   */
  private final RoomDatabase __db;

  /**
   * Writes complete LicensedBook rows through INSERT OR REPLACE and hands back the new row ids. It
   * is used only by insert().
   */
  private final EntityInsertionAdapter __insertionAdapterOfLicensedBook;

  /**
   * Removes rows by their _id alone. It is used only by delete().
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLicensedBook;

  /**
   * Overwrites every column of a row found by _id. It is used only by update().
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfLicensedBook;

  /**
   * Takes no arguments and resets every row whose LocalBookStatus is 2 or 5 at once.
   */
  private final SharedSQLiteStatement __preparedStmtOfResetBookDownloadStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateDailyCopiedCharacters;

  /**
   * The _1 suffix marks the statement behind the one-argument resetBookDownloadStatus overload. It
   * applies the same reset to rows matching one BookFileVersionId.
   */
  private final SharedSQLiteStatement __preparedStmtOfResetBookDownloadStatus_1;

  private final SharedSQLiteStatement __preparedStmtOfUpdateDownloadProgress;

  private final SharedSQLiteStatement __preparedStmtOfUpdateBookStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateClientSyncStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateReadingLocation;

  /**
   * Runs without arguments and moves rows whose ClientSyncStatus is NULL, 1 or 2 to 3.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatusPostSync;

  private final SharedSQLiteStatement __preparedStmtOfUpdateIsInitialSyncForDownloadedBooks;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStatusesForDeletedBooks;

  /**
   * Deletes by BookFileVersionId, unlike __deletionAdapterOfLicensedBook, which matches on _id.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByBookFileVersionId;

  /**
   * Only creates the adapter and statement objects here. SharedSQLiteStatement asks createQuery
   * for its SQL when a statement is first acquired, so a typo in any SQL text below shows up on
   * first use, not at construction.
   */
  public LicensedBookDao_Impl(RoomDatabase db) {
    this.__db = db;
    this.__insertionAdapterOfLicensedBook = new EntityInsertionAdapter<LicensedBook>(db) {
      @Override
      public String createQuery() {
        // On a key or unique conflict, OR REPLACE deletes the existing row and inserts this one.
        // nullif(?, 0) sends NULL in place of an id of 0, so an entity that has not been saved
        // does not write a literal 0 key and the database supplies the key. For example, id 0
        // becomes NULL, while id 42 is written as 42.
        return "INSERT OR REPLACE INTO `LicensedBook`(`_id`,`BookFileVersion`,`BookFileVersionId`,`BookId`,`Contributors`,`TitlePrefix`,`Title`,`Subtitle`,`CoverImageVersion`,`PublisherOrganizationName`,`ContentPageCount`,`EditionStatement`,`PublicationDate`,`CustomerOrganizationName`,`LicenseStatus`,`LicenseExpiryDateTime`,`LicenseCreatedDateTime`,`ReadingLocation`,`ReadingLocationDateTime`,`BookFormat`,`LocalBookStatus`,`ShortDescription`,`RightsPackage`,`DeviceFriendlyName`,`IsInitialSync`,`ClientLatestReadingLocation`,`ClientLatestReadingDateTime`,`BookUpdateProgress`,`IngestionTasks`,`ClientSyncStatus`,`IsTrial`,`TrialPreExpiryMessage`,`TrialPostExpiryMessage`,`OptPeriodEndDateTime`,`DailyCopiedCharacters`,`RightsProfileType`,`CultureName`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LicensedBook value) {
        // Bind positions 1 to 37 follow the column list in createQuery one for one. Adding,
        // removing or reordering a column means changing both places together, or values land in
        // the wrong columns without any error.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.bookFileVersion);
        stmt.bindLong(3, value.bookFileVersionId);
        stmt.bindLong(4, value.bookId);
        // Nullable text fields are bound as SQL NULL when they are null, because bindString does
        // not accept a null value.
        if (value.contributors == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.contributors);
        }
        if (value.titlePrefix == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.titlePrefix);
        }
        if (value.title == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.title);
        }
        if (value.subtitle == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.subtitle);
        }
        stmt.bindLong(9, value.coverImageVersion);
        if (value.publisherOrganizationName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.publisherOrganizationName);
        }
        if (value.contentPageCount == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.contentPageCount);
        }
        if (value.editionStatement == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.editionStatement);
        }
        if (value.publicationDate == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.publicationDate);
        }
        if (value.customerOrganizationName == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.customerOrganizationName);
        }
        // The enum is stored as the integer BookTypeConverters.fromLicenseStatusType returns for
        // it. Reads turn that integer back through toLicenseStatusType, so the two conversions
        // must agree.
        stmt.bindLong(15, BookTypeConverters.fromLicenseStatusType(value.licenseStatus));
        if (value.licenseExpiryDateTime == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.licenseExpiryDateTime);
        }
        if (value.licenseCreatedDateTime == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.licenseCreatedDateTime);
        }
        if (value.readingLocation == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.readingLocation);
        }
        if (value.readingLocationDateTime == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.readingLocationDateTime);
        }
        // The book format and the local status are stored as converter integers. LocalBookStatus
        // is the column that the hand-written statements below compare directly with literal
        // numbers such as 1, 2, 3 and 5.
        stmt.bindLong(20, BookTypeConverters.fromBookFormatType(value.bookFormat));
        stmt.bindLong(21, BookTypeConverters.fromLocalBookStatusType(value.localBookStatus));
        if (value.shortDescription == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.shortDescription);
        }
        // The field rightsPackageEncrypted maps to the column RightsPackage. The names differ, so
        // search by column name when you trace this value through the SQL.
        if (value.rightsPackageEncrypted == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.rightsPackageEncrypted);
        }
        if (value.deviceFriendlyName == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.deviceFriendlyName);
        }
        // SQLite has no boolean type, so isInitialSync is stored as 1 for true and 0 for false.
        // The reads turn any non-zero value back into true.
        final int _tmp;
        _tmp = value.isInitialSync ? 1 : 0;
        stmt.bindLong(25, _tmp);
        if (value.clientLatestReadingLocation == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.clientLatestReadingLocation);
        }
        if (value.clientLatestReadingDateTime == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.clientLatestReadingDateTime);
        }
        // bookUpdateProgress is a primitive, so it is always bound as a number and never as NULL.
        stmt.bindLong(28, value.bookUpdateProgress);
        if (value.ingestionTasks == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.ingestionTasks);
        }
        // ClientSyncStatus is written from the enum through the converter. The sync statements
        // below compare the same column against 1, 2, 3 and 4 and sometimes set it to NULL.
        stmt.bindLong(30, BookTypeConverters.fromSyncStatusType(value.clientSyncStatus));
        final int _tmp_1;
        // isTrial follows the same 1/0 encoding as isInitialSync above.
        _tmp_1 = value.isTrial ? 1 : 0;
        stmt.bindLong(31, _tmp_1);
        if (value.trialPreExpiryMessage == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.trialPreExpiryMessage);
        }
        if (value.trialPostExpiryMessage == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.trialPostExpiryMessage);
        }
        if (value.optPeriodEndDateTime == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.optPeriodEndDateTime);
        }
        // dailyCopiedCharacters is a boxed Integer, so null is kept as SQL NULL instead of
        // becoming 0. Otherwise the value is unboxed and bound as a long.
        if (value.dailyCopiedCharacters == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindLong(35, value.dailyCopiedCharacters);
        }
        stmt.bindLong(36, BookTypeConverters.fromRightsProfileType(value.rightsProfileType));
        if (value.cultureName == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.cultureName);
        }
      }
    };
    // Builds the DELETE statement used by delete(). It needs only the entity's _id.
    this.__deletionAdapterOfLicensedBook = new EntityDeletionOrUpdateAdapter<LicensedBook>(db) {
      @Override
      public String createQuery() {
        // Only _id decides which row is removed. The other fields of the entity passed in are
        // ignored, so a stale copy with the right id still deletes the row.
        return "DELETE FROM `LicensedBook` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LicensedBook value) {
        stmt.bindLong(1, value.id);
      }
    };
    // Builds the UPDATE statement used by update(). Its SET list covers the same 37 columns as the
    // insert, plus one extra placeholder for the WHERE key.
    this.__updateAdapterOfLicensedBook = new EntityDeletionOrUpdateAdapter<LicensedBook>(db) {
      @Override
      public String createQuery() {
        // Every column is overwritten from the entity, including _id, which is set to the value it
        // is matched by. OR ABORT makes a constraint violation stop this statement with an
        // exception, and that exception ends the surrounding transaction in update() without
        // marking it successful. An entity whose _id has no row changes nothing and adds 0 to the
        // count.
        return "UPDATE OR ABORT `LicensedBook` SET `_id` = ?,`BookFileVersion` = ?,`BookFileVersionId` = ?,`BookId` = ?,`Contributors` = ?,`TitlePrefix` = ?,`Title` = ?,`Subtitle` = ?,`CoverImageVersion` = ?,`PublisherOrganizationName` = ?,`ContentPageCount` = ?,`EditionStatement` = ?,`PublicationDate` = ?,`CustomerOrganizationName` = ?,`LicenseStatus` = ?,`LicenseExpiryDateTime` = ?,`LicenseCreatedDateTime` = ?,`ReadingLocation` = ?,`ReadingLocationDateTime` = ?,`BookFormat` = ?,`LocalBookStatus` = ?,`ShortDescription` = ?,`RightsPackage` = ?,`DeviceFriendlyName` = ?,`IsInitialSync` = ?,`ClientLatestReadingLocation` = ?,`ClientLatestReadingDateTime` = ?,`BookUpdateProgress` = ?,`IngestionTasks` = ?,`ClientSyncStatus` = ?,`IsTrial` = ?,`TrialPreExpiryMessage` = ?,`TrialPostExpiryMessage` = ?,`OptPeriodEndDateTime` = ?,`DailyCopiedCharacters` = ?,`RightsProfileType` = ?,`CultureName` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LicensedBook value) {
        // Positions 1 to 37 mirror the insert binding exactly, so a change to one binder has to be
        // repeated in the other.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.bookFileVersion);
        stmt.bindLong(3, value.bookFileVersionId);
        stmt.bindLong(4, value.bookId);
        if (value.contributors == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.contributors);
        }
        if (value.titlePrefix == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.titlePrefix);
        }
        if (value.title == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.title);
        }
        if (value.subtitle == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.subtitle);
        }
        stmt.bindLong(9, value.coverImageVersion);
        if (value.publisherOrganizationName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.publisherOrganizationName);
        }
        if (value.contentPageCount == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.contentPageCount);
        }
        if (value.editionStatement == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.editionStatement);
        }
        if (value.publicationDate == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.publicationDate);
        }
        if (value.customerOrganizationName == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.customerOrganizationName);
        }
        stmt.bindLong(15, BookTypeConverters.fromLicenseStatusType(value.licenseStatus));
        if (value.licenseExpiryDateTime == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.licenseExpiryDateTime);
        }
        if (value.licenseCreatedDateTime == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.licenseCreatedDateTime);
        }
        if (value.readingLocation == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.readingLocation);
        }
        if (value.readingLocationDateTime == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.readingLocationDateTime);
        }
        stmt.bindLong(20, BookTypeConverters.fromBookFormatType(value.bookFormat));
        stmt.bindLong(21, BookTypeConverters.fromLocalBookStatusType(value.localBookStatus));
        if (value.shortDescription == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.shortDescription);
        }
        if (value.rightsPackageEncrypted == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.rightsPackageEncrypted);
        }
        if (value.deviceFriendlyName == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.deviceFriendlyName);
        }
        final int _tmp;
        _tmp = value.isInitialSync ? 1 : 0;
        stmt.bindLong(25, _tmp);
        if (value.clientLatestReadingLocation == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.clientLatestReadingLocation);
        }
        if (value.clientLatestReadingDateTime == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.clientLatestReadingDateTime);
        }
        stmt.bindLong(28, value.bookUpdateProgress);
        if (value.ingestionTasks == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.ingestionTasks);
        }
        stmt.bindLong(30, BookTypeConverters.fromSyncStatusType(value.clientSyncStatus));
        final int _tmp_1;
        _tmp_1 = value.isTrial ? 1 : 0;
        stmt.bindLong(31, _tmp_1);
        if (value.trialPreExpiryMessage == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.trialPreExpiryMessage);
        }
        if (value.trialPostExpiryMessage == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.trialPostExpiryMessage);
        }
        if (value.optPeriodEndDateTime == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.optPeriodEndDateTime);
        }
        if (value.dailyCopiedCharacters == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindLong(35, value.dailyCopiedCharacters);
        }
        stmt.bindLong(36, BookTypeConverters.fromRightsProfileType(value.rightsProfileType));
        if (value.cultureName == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.cultureName);
        }
        // Position 38 is the WHERE _id placeholder. The same id is bound here a second time, after
        // position 1, where it is written into the SET list.
        stmt.bindLong(38, value.id);
      }
    };
    this.__preparedStmtOfResetBookDownloadStatus = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // Sets LocalBookStatus to 1, BookUpdateProgress to 0 and ClientSyncStatus to 3 on every
        // row whose LocalBookStatus is 2 or 5. A row with status 3 is left as it is. A row whose
        // status is NULL is not matched either, because IN never matches NULL.
        final String _query = " UPDATE LicensedBook SET    LocalBookStatus = 1, " +
                "       BookUpdateProgress = 0, " +
                "       ClientSyncStatus = 3 WHERE  LocalBookStatus IN (2, 5)";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDailyCopiedCharacters = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // The first placeholder may be bound to NULL, which clears the count. The second selects
        // rows by BookFileVersionId, so every row sharing that id gets the same value.
        final String _query = " UPDATE LicensedBook SET    DailyCopiedCharacters = ? WHERE  BookFileVersionId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfResetBookDownloadStatus_1 = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // Applies the same three assignments as the statement without arguments, but selects by
        // BookFileVersionId instead of by status. A row is reset whatever its current
        // LocalBookStatus is.
        final String _query = " UPDATE LicensedBook SET    LocalBookStatus = 1, " +
                "       BookUpdateProgress = 0, " +
                "       ClientSyncStatus = 3 WHERE  BookFileVersionId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDownloadProgress = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // Changes only the progress column. The status and sync columns of the matched rows keep
        // their values.
        final String _query = " UPDATE LicensedBook SET    BookUpdateProgress = ? WHERE  BookFileVersionId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateBookStatus = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // Writing a new status also sets BookUpdateProgress back to 0 in the same statement. Any
        // progress stored before the status change is lost.
        final String _query = " UPDATE LicensedBook SET    LocalBookStatus = ?,        BookUpdateProgress = 0 WHERE  BookFileVersionId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateClientSyncStatus = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // Writes one converted ClientSyncStatus to every row with the given BookFileVersionId.
        final String _query = " UPDATE LicensedBook SET    ClientSyncStatus = ? WHERE  BookFileVersionId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateReadingLocation = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // Besides the three client fields, this forces ClientSyncStatus to 2. Because 2 <> 3, the
        // first WHERE clause of selectSyncViews then returns the row until something sets the
        // status back to 3.
        final String _query = " UPDATE LicensedBook SET    ClientLatestReadingLocation = ?,        ClientLatestReadingDateTime = ?,        DeviceFriendlyName = ?,        ClientSyncStatus = 2 WHERE  BookFileVersionId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatusPostSync = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // The explicit IS NULL test is needed because IN (1, 2) never matches NULL. For example,
        // rows with ClientSyncStatus 1, 2 and NULL all become 3, while a row with 4 is left for
        // updateStatusesForDeletedBooks.
        final String _query = "UPDATE LicensedBook SET ClientSyncStatus = 3 WHERE ClientSyncStatus IS NULL OR ClientSyncStatus IN (1, 2)";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateIsInitialSyncForDownloadedBooks = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // Clears IsInitialSync on every row whose LocalBookStatus is 3. Those rows then fail the
        // third WHERE clause of selectSyncViews, so they are returned again only if another clause
        // matches.
        final String _query = "UPDATE LicensedBook SET IsInitialSync = 0 WHERE LocalBookStatus = 3";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatusesForDeletedBooks = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // Acts only on rows whose ClientSyncStatus is 4. It sets that status to NULL,
        // IsInitialSync to 0 and LocalBookStatus to 1 in one statement. With ClientSyncStatus
        // NULL, the first clause of selectSyncViews (ClientSyncStatus <> 3) evaluates to NULL, so
        // these rows no longer match it.
        final String _query = "UPDATE LicensedBook SET ClientSyncStatus = NULL, IsInitialSync = 0, LocalBookStatus = 1 WHERE ClientSyncStatus = 4";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByBookFileVersionId = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // Removes every row with the given BookFileVersionId. If none match, the statement
        // succeeds and removes nothing.
        final String _query = "DELETE FROM LicensedBook WHERE BookFileVersionId = ?";
        return _query;
      }
    };
  }

  /**
   * All entities are written in one transaction, so either every row is stored or, if one insert
   * throws, none are. The returned array holds one row id per entity in argument order. An empty
   * argument gives an empty array, and the transaction still commits.
   */
  @Override
  long[] insert(final LicensedBook... books) {
    __db.beginTransaction();
    try {
      // Runs the same compiled INSERT OR REPLACE for each entity, reusing the bind method above
      // for every one.
      long[] _result = __insertionAdapterOfLicensedBook.insertAndReturnIdsArray(books);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows actually removed. Entities whose _id matches no row add 0, so the
   * total can be lower than books.length.
   */
  @Override
  int delete(final LicensedBook... books) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple runs the DELETE once per entity and adds up the affected-row counts. _total
      // starts at 0, so an empty argument returns 0.
      _total += __deletionAdapterOfLicensedBook.handleMultiple(books);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows changed. All entities are updated in one transaction, so an aborted
   * update rolls back the earlier ones in the same call.
   */
  @Override
  int update(final LicensedBook... books) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __updateAdapterOfLicensedBook.handleMultiple(books);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the body of LicensedBookDao.updateAfterSync inside one transaction. If that body throws,
   * setTransactionSuccessful is skipped and endTransaction rolls back every write it made. The
   * other write methods of this class open their own transactions, and Android nests those into
   * this outer one instead of committing them separately.
   */
  @Override
  void updateAfterSync() {
    __db.beginTransaction();
    try {
      super.updateAfterSync();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Acquires the statement before beginning the transaction and releases it after ending it.
   * Releasing it in finally returns the shared statement even when execution throws, so the next
   * caller is not handed a statement still marked in use. The row count from executeUpdateDelete
   * is discarded, so callers cannot tell how many rows were reset.
   */
  @Override
  void resetBookDownloadStatus() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetBookDownloadStatus.acquire();
    __db.beginTransaction();
    try {
      // There are no arguments to bind; the status values are written into the SQL text itself.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetBookDownloadStatus.release(_stmt);
    }
  }

  /**
   * Binds the count first and the id second, matching the order of the two placeholders in the SET
   * and WHERE clauses. Swapping them would write the id into the count column.
   */
  @Override
  void updateDailyCopiedCharacters(final int bookFileVersionId, final Integer dailyCopiedCharacters) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDailyCopiedCharacters.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null count is bound as SQL NULL. getDailyCopiedCharacters later reads that NULL back as
      // 0.
      if (dailyCopiedCharacters == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, dailyCopiedCharacters);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, bookFileVersionId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDailyCopiedCharacters.release(_stmt);
    }
  }

  /**
   * Resets only the rows matching this BookFileVersionId. The overload without arguments resets by
   * status instead.
   */
  @Override
  void resetBookDownloadStatus(final int bookFileVersionId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetBookDownloadStatus_1.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, bookFileVersionId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetBookDownloadStatus_1.release(_stmt);
    }
  }

  /**
   * The progress is bound as text, or as NULL when the argument is null. The id goes into the
   * second placeholder.
   */
  @Override
  void updateDownloadProgress(final int bookFileVersionId, final String bookProgress) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDownloadProgress.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (bookProgress == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, bookProgress);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, bookFileVersionId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDownloadProgress.release(_stmt);
    }
  }

  /**
   * The status is converted with BookTypeConverters.fromLocalBookStatusType before binding. The
   * SQL then zeroes BookUpdateProgress on the same rows.
   */
  @Override
  void updateBookStatus(final int bookFileVersionId, final Enumerations.LocalBookStatusType status) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBookStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, BookTypeConverters.fromLocalBookStatusType(status));
      _argIndex = 2;
      _stmt.bindLong(_argIndex, bookFileVersionId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateBookStatus.release(_stmt);
    }
  }

  /**
   * Converts the enum with fromSyncStatusType and binds it to the first placeholder. The id goes
   * into the second.
   */
  @Override
  void updateClientSyncStatus(final int bookFileVersionId, final Enumerations.SyncStatusType syncStatus) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateClientSyncStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, BookTypeConverters.fromSyncStatusType(syncStatus));
      _argIndex = 2;
      _stmt.bindLong(_argIndex, bookFileVersionId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateClientSyncStatus.release(_stmt);
    }
  }

  /**
   * Binds location, time, device name and id to placeholders 1 to 4, in the order they appear in
   * the SQL. Any of the three strings may be null and is then stored as NULL.
   */
  @Override
  void updateReadingLocation(final int bookFileVersionId, final String readingLocation,
      final String dateTime, final String deviceFriendlyName) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReadingLocation.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (readingLocation == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, readingLocation);
      }
      _argIndex = 2;
      if (dateTime == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, dateTime);
      }
      _argIndex = 3;
      if (deviceFriendlyName == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, deviceFriendlyName);
      }
      _argIndex = 4;
      // The id comes last because it fills the WHERE placeholder that follows the three SET
      // placeholders.
      _stmt.bindLong(_argIndex, bookFileVersionId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateReadingLocation.release(_stmt);
    }
  }

  /**
   * Moves every pending, NULL or in-progress sync status to 3 in one statement and transaction.
   */
  @Override
  void updateStatusPostSync() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatusPostSync.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStatusPostSync.release(_stmt);
    }
  }

  /**
   * Clears IsInitialSync for rows whose LocalBookStatus is 3. This takes no arguments and reports
   * no row count.
   */
  @Override
  void updateIsInitialSyncForDownloadedBooks() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIsInitialSyncForDownloadedBooks.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateIsInitialSyncForDownloadedBooks.release(_stmt);
    }
  }

  /**
   * Resets every row that has ClientSyncStatus 4. Rows with any other status, including NULL, are
   * untouched.
   */
  @Override
  void updateStatusesForDeletedBooks() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatusesForDeletedBooks.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStatusesForDeletedBooks.release(_stmt);
    }
  }

  /**
   * Deletes by BookFileVersionId in its own transaction. If this runs inside updateAfterSync, it
   * joins that outer transaction instead.
   */
  @Override
  void deleteByBookFileVersionId(final int bookFileVersionId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByBookFileVersionId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, bookFileVersionId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByBookFileVersionId.release(_stmt);
    }
  }

  /**
   * The list is read again on a background executor whenever the LicensedBook table changes and
   * the LiveData has an active observer.
   */
  @Override
  LiveData<List<LicensedBook>> selectAllBooksOrderedByRecent() {
    // Rows with LocalBookStatus 3 sort before all others. Within each group, rows sort descending
    // by the larger of two values: the reading time and the license creation time, each converted
    // by strftime('%s') into seconds since the epoch. A NULL or unparseable time falls back to 0,
    // so a row with both times NULL gets 0 and sorts last in its group.
    final String _sql = " SELECT * FROM LicensedBook ORDER BY    CASE        WHEN LocalBookStatus = 3 THEN 1        ELSE 2    END,    max(coalesce(strftime('%s', ClientLatestReadingDateTime),0),        coalesce(strftime('%s', LicenseCreatedDateTime),0)) DESC";
    // The query has no arguments and is taken from Room's pool once. It is then reused for every
    // recomputation and handed back only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // ComputableLiveData runs compute the first time the LiveData becomes active, and again after
    // each call to invalidate.
    return new ComputableLiveData<List<LicensedBook>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<LicensedBook> compute() {
        // The observer is created on the first compute only, so repeated recomputations do not
        // register duplicates. The tracker holds it weakly, and the _observer field is what keeps
        // it alive for as long as this LiveData is reachable.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("LicensedBook") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Any write to LicensedBook, through this DAO or any other path Room tracks, marks
              // the data stale and schedules compute to run again.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Reads the whole table on every change. The cost grows with the number of rows, not with
        // the size of the change.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name once per compute, before the loop.
          // getColumnIndexOrThrow throws if a column has been renamed in the table but not here.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfBookFileVersion = _cursor.getColumnIndexOrThrow("BookFileVersion");
          final int _cursorIndexOfBookFileVersionId = _cursor.getColumnIndexOrThrow("BookFileVersionId");
          final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("BookId");
          final int _cursorIndexOfContributors = _cursor.getColumnIndexOrThrow("Contributors");
          final int _cursorIndexOfTitlePrefix = _cursor.getColumnIndexOrThrow("TitlePrefix");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("Title");
          final int _cursorIndexOfSubtitle = _cursor.getColumnIndexOrThrow("Subtitle");
          final int _cursorIndexOfCoverImageVersion = _cursor.getColumnIndexOrThrow("CoverImageVersion");
          final int _cursorIndexOfPublisherOrganizationName = _cursor.getColumnIndexOrThrow("PublisherOrganizationName");
          final int _cursorIndexOfContentPageCount = _cursor.getColumnIndexOrThrow("ContentPageCount");
          final int _cursorIndexOfEditionStatement = _cursor.getColumnIndexOrThrow("EditionStatement");
          final int _cursorIndexOfPublicationDate = _cursor.getColumnIndexOrThrow("PublicationDate");
          final int _cursorIndexOfCustomerOrganizationName = _cursor.getColumnIndexOrThrow("CustomerOrganizationName");
          final int _cursorIndexOfLicenseStatus = _cursor.getColumnIndexOrThrow("LicenseStatus");
          final int _cursorIndexOfLicenseExpiryDateTime = _cursor.getColumnIndexOrThrow("LicenseExpiryDateTime");
          final int _cursorIndexOfLicenseCreatedDateTime = _cursor.getColumnIndexOrThrow("LicenseCreatedDateTime");
          final int _cursorIndexOfReadingLocation = _cursor.getColumnIndexOrThrow("ReadingLocation");
          final int _cursorIndexOfReadingLocationDateTime = _cursor.getColumnIndexOrThrow("ReadingLocationDateTime");
          final int _cursorIndexOfBookFormat = _cursor.getColumnIndexOrThrow("BookFormat");
          final int _cursorIndexOfLocalBookStatus = _cursor.getColumnIndexOrThrow("LocalBookStatus");
          final int _cursorIndexOfShortDescription = _cursor.getColumnIndexOrThrow("ShortDescription");
          final int _cursorIndexOfRightsPackageEncrypted = _cursor.getColumnIndexOrThrow("RightsPackage");
          final int _cursorIndexOfDeviceFriendlyName = _cursor.getColumnIndexOrThrow("DeviceFriendlyName");
          final int _cursorIndexOfIsInitialSync = _cursor.getColumnIndexOrThrow("IsInitialSync");
          final int _cursorIndexOfClientLatestReadingLocation = _cursor.getColumnIndexOrThrow("ClientLatestReadingLocation");
          final int _cursorIndexOfClientLatestReadingDateTime = _cursor.getColumnIndexOrThrow("ClientLatestReadingDateTime");
          final int _cursorIndexOfBookUpdateProgress = _cursor.getColumnIndexOrThrow("BookUpdateProgress");
          final int _cursorIndexOfIngestionTasks = _cursor.getColumnIndexOrThrow("IngestionTasks");
          final int _cursorIndexOfClientSyncStatus = _cursor.getColumnIndexOrThrow("ClientSyncStatus");
          final int _cursorIndexOfIsTrial = _cursor.getColumnIndexOrThrow("IsTrial");
          final int _cursorIndexOfTrialPreExpiryMessage = _cursor.getColumnIndexOrThrow("TrialPreExpiryMessage");
          final int _cursorIndexOfTrialPostExpiryMessage = _cursor.getColumnIndexOrThrow("TrialPostExpiryMessage");
          final int _cursorIndexOfOptPeriodEndDateTime = _cursor.getColumnIndexOrThrow("OptPeriodEndDateTime");
          final int _cursorIndexOfDailyCopiedCharacters = _cursor.getColumnIndexOrThrow("DailyCopiedCharacters");
          final int _cursorIndexOfRightsProfileType = _cursor.getColumnIndexOrThrow("RightsProfileType");
          final int _cursorIndexOfCultureName = _cursor.getColumnIndexOrThrow("CultureName");
          // getCount sizes the list up front. The result is empty, never null, when the table has
          // no rows.
          final List<LicensedBook> _result = new ArrayList<LicensedBook>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LicensedBook _item;
            _item = new LicensedBook();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.bookFileVersion = _cursor.getInt(_cursorIndexOfBookFileVersion);
            _item.bookFileVersionId = _cursor.getInt(_cursorIndexOfBookFileVersionId);
            _item.bookId = _cursor.getInt(_cursorIndexOfBookId);
            _item.contributors = _cursor.getString(_cursorIndexOfContributors);
            _item.titlePrefix = _cursor.getString(_cursorIndexOfTitlePrefix);
            _item.title = _cursor.getString(_cursorIndexOfTitle);
            _item.subtitle = _cursor.getString(_cursorIndexOfSubtitle);
            _item.coverImageVersion = _cursor.getInt(_cursorIndexOfCoverImageVersion);
            _item.publisherOrganizationName = _cursor.getString(_cursorIndexOfPublisherOrganizationName);
            _item.contentPageCount = _cursor.getString(_cursorIndexOfContentPageCount);
            _item.editionStatement = _cursor.getString(_cursorIndexOfEditionStatement);
            _item.publicationDate = _cursor.getString(_cursorIndexOfPublicationDate);
            _item.customerOrganizationName = _cursor.getString(_cursorIndexOfCustomerOrganizationName);
            // For these integer columns, a NULL cell is read as 0 before it reaches the converter.
            // What 0 maps to depends on BookTypeConverters.
            _item.licenseStatus = BookTypeConverters.toLicenseStatusType(_cursor.getInt(_cursorIndexOfLicenseStatus));
            _item.licenseExpiryDateTime = _cursor.getString(_cursorIndexOfLicenseExpiryDateTime);
            _item.licenseCreatedDateTime = _cursor.getString(_cursorIndexOfLicenseCreatedDateTime);
            _item.readingLocation = _cursor.getString(_cursorIndexOfReadingLocation);
            _item.readingLocationDateTime = _cursor.getString(_cursorIndexOfReadingLocationDateTime);
            _item.bookFormat = BookTypeConverters.toBookFormatType(_cursor.getInt(_cursorIndexOfBookFormat));
            _item.localBookStatus = BookTypeConverters.toLocalBookStatusType(_cursor.getInt(_cursorIndexOfLocalBookStatus));
            _item.shortDescription = _cursor.getString(_cursorIndexOfShortDescription);
            // The value read from the RightsPackage column goes into the field
            // rightsPackageEncrypted, mirroring the name mapping on the write side.
            _item.rightsPackageEncrypted = _cursor.getString(_cursorIndexOfRightsPackageEncrypted);
            _item.deviceFriendlyName = _cursor.getString(_cursorIndexOfDeviceFriendlyName);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsInitialSync);
            // Any non-zero value becomes true, so only a stored 0, or NULL read as 0, gives false.
            _item.isInitialSync = _tmp != 0;
            _item.clientLatestReadingLocation = _cursor.getString(_cursorIndexOfClientLatestReadingLocation);
            _item.clientLatestReadingDateTime = _cursor.getString(_cursorIndexOfClientLatestReadingDateTime);
            _item.bookUpdateProgress = _cursor.getInt(_cursorIndexOfBookUpdateProgress);
            _item.ingestionTasks = _cursor.getString(_cursorIndexOfIngestionTasks);
            _item.clientSyncStatus = BookTypeConverters.toSyncStatusType(_cursor.getInt(_cursorIndexOfClientSyncStatus));
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsTrial);
            _item.isTrial = _tmp_1 != 0;
            _item.trialPreExpiryMessage = _cursor.getString(_cursorIndexOfTrialPreExpiryMessage);
            _item.trialPostExpiryMessage = _cursor.getString(_cursorIndexOfTrialPostExpiryMessage);
            _item.optPeriodEndDateTime = _cursor.getString(_cursorIndexOfOptPeriodEndDateTime);
            // Checks for NULL before reading, so a NULL count stays null instead of becoming 0 as
            // the primitive fields do.
            if (_cursor.isNull(_cursorIndexOfDailyCopiedCharacters)) {
              _item.dailyCopiedCharacters = null;
            } else {
              _item.dailyCopiedCharacters = _cursor.getInt(_cursorIndexOfDailyCopiedCharacters);
            }
            _item.rightsProfileType = BookTypeConverters.toRightsProfileType(_cursor.getInt(_cursorIndexOfRightsProfileType));
            _item.cultureName = _cursor.getString(_cursorIndexOfCultureName);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after every compute, even when mapping throws. The statement
          // itself stays open for the next recomputation.
          _cursor.close();
        }
      }

      // The pooled query is handed back only when this LiveData object is garbage collected, since
      // compute may need it again at any time until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Sorts by title, ignoring case for ASCII letters only (SQLite NOCASE). Rows with a NULL title
   * come first in this ascending order.
   */
  @Override
  LiveData<List<LicensedBook>> selectAllBooksOrderedByTitle() {
    final String _sql = " SELECT * FROM LicensedBook ORDER BY Title COLLATE NOCASE";
    // Like the recency query, this query is held for the life of the LiveData and released in
    // finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<LicensedBook>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<LicensedBook> compute() {
        // Registers the table observer once per LiveData, in the same way as
        // selectAllBooksOrderedByRecent.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("LicensedBook") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Every recomputation copies every column of every row into a new LicensedBook.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfBookFileVersion = _cursor.getColumnIndexOrThrow("BookFileVersion");
          final int _cursorIndexOfBookFileVersionId = _cursor.getColumnIndexOrThrow("BookFileVersionId");
          final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("BookId");
          final int _cursorIndexOfContributors = _cursor.getColumnIndexOrThrow("Contributors");
          final int _cursorIndexOfTitlePrefix = _cursor.getColumnIndexOrThrow("TitlePrefix");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("Title");
          final int _cursorIndexOfSubtitle = _cursor.getColumnIndexOrThrow("Subtitle");
          final int _cursorIndexOfCoverImageVersion = _cursor.getColumnIndexOrThrow("CoverImageVersion");
          final int _cursorIndexOfPublisherOrganizationName = _cursor.getColumnIndexOrThrow("PublisherOrganizationName");
          final int _cursorIndexOfContentPageCount = _cursor.getColumnIndexOrThrow("ContentPageCount");
          final int _cursorIndexOfEditionStatement = _cursor.getColumnIndexOrThrow("EditionStatement");
          final int _cursorIndexOfPublicationDate = _cursor.getColumnIndexOrThrow("PublicationDate");
          final int _cursorIndexOfCustomerOrganizationName = _cursor.getColumnIndexOrThrow("CustomerOrganizationName");
          final int _cursorIndexOfLicenseStatus = _cursor.getColumnIndexOrThrow("LicenseStatus");
          final int _cursorIndexOfLicenseExpiryDateTime = _cursor.getColumnIndexOrThrow("LicenseExpiryDateTime");
          final int _cursorIndexOfLicenseCreatedDateTime = _cursor.getColumnIndexOrThrow("LicenseCreatedDateTime");
          final int _cursorIndexOfReadingLocation = _cursor.getColumnIndexOrThrow("ReadingLocation");
          final int _cursorIndexOfReadingLocationDateTime = _cursor.getColumnIndexOrThrow("ReadingLocationDateTime");
          final int _cursorIndexOfBookFormat = _cursor.getColumnIndexOrThrow("BookFormat");
          final int _cursorIndexOfLocalBookStatus = _cursor.getColumnIndexOrThrow("LocalBookStatus");
          final int _cursorIndexOfShortDescription = _cursor.getColumnIndexOrThrow("ShortDescription");
          final int _cursorIndexOfRightsPackageEncrypted = _cursor.getColumnIndexOrThrow("RightsPackage");
          final int _cursorIndexOfDeviceFriendlyName = _cursor.getColumnIndexOrThrow("DeviceFriendlyName");
          final int _cursorIndexOfIsInitialSync = _cursor.getColumnIndexOrThrow("IsInitialSync");
          final int _cursorIndexOfClientLatestReadingLocation = _cursor.getColumnIndexOrThrow("ClientLatestReadingLocation");
          final int _cursorIndexOfClientLatestReadingDateTime = _cursor.getColumnIndexOrThrow("ClientLatestReadingDateTime");
          final int _cursorIndexOfBookUpdateProgress = _cursor.getColumnIndexOrThrow("BookUpdateProgress");
          final int _cursorIndexOfIngestionTasks = _cursor.getColumnIndexOrThrow("IngestionTasks");
          final int _cursorIndexOfClientSyncStatus = _cursor.getColumnIndexOrThrow("ClientSyncStatus");
          final int _cursorIndexOfIsTrial = _cursor.getColumnIndexOrThrow("IsTrial");
          final int _cursorIndexOfTrialPreExpiryMessage = _cursor.getColumnIndexOrThrow("TrialPreExpiryMessage");
          final int _cursorIndexOfTrialPostExpiryMessage = _cursor.getColumnIndexOrThrow("TrialPostExpiryMessage");
          final int _cursorIndexOfOptPeriodEndDateTime = _cursor.getColumnIndexOrThrow("OptPeriodEndDateTime");
          final int _cursorIndexOfDailyCopiedCharacters = _cursor.getColumnIndexOrThrow("DailyCopiedCharacters");
          final int _cursorIndexOfRightsProfileType = _cursor.getColumnIndexOrThrow("RightsProfileType");
          final int _cursorIndexOfCultureName = _cursor.getColumnIndexOrThrow("CultureName");
          final List<LicensedBook> _result = new ArrayList<LicensedBook>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LicensedBook _item;
            _item = new LicensedBook();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.bookFileVersion = _cursor.getInt(_cursorIndexOfBookFileVersion);
            _item.bookFileVersionId = _cursor.getInt(_cursorIndexOfBookFileVersionId);
            _item.bookId = _cursor.getInt(_cursorIndexOfBookId);
            _item.contributors = _cursor.getString(_cursorIndexOfContributors);
            _item.titlePrefix = _cursor.getString(_cursorIndexOfTitlePrefix);
            _item.title = _cursor.getString(_cursorIndexOfTitle);
            _item.subtitle = _cursor.getString(_cursorIndexOfSubtitle);
            _item.coverImageVersion = _cursor.getInt(_cursorIndexOfCoverImageVersion);
            _item.publisherOrganizationName = _cursor.getString(_cursorIndexOfPublisherOrganizationName);
            _item.contentPageCount = _cursor.getString(_cursorIndexOfContentPageCount);
            _item.editionStatement = _cursor.getString(_cursorIndexOfEditionStatement);
            _item.publicationDate = _cursor.getString(_cursorIndexOfPublicationDate);
            _item.customerOrganizationName = _cursor.getString(_cursorIndexOfCustomerOrganizationName);
            _item.licenseStatus = BookTypeConverters.toLicenseStatusType(_cursor.getInt(_cursorIndexOfLicenseStatus));
            _item.licenseExpiryDateTime = _cursor.getString(_cursorIndexOfLicenseExpiryDateTime);
            _item.licenseCreatedDateTime = _cursor.getString(_cursorIndexOfLicenseCreatedDateTime);
            _item.readingLocation = _cursor.getString(_cursorIndexOfReadingLocation);
            _item.readingLocationDateTime = _cursor.getString(_cursorIndexOfReadingLocationDateTime);
            _item.bookFormat = BookTypeConverters.toBookFormatType(_cursor.getInt(_cursorIndexOfBookFormat));
            _item.localBookStatus = BookTypeConverters.toLocalBookStatusType(_cursor.getInt(_cursorIndexOfLocalBookStatus));
            _item.shortDescription = _cursor.getString(_cursorIndexOfShortDescription);
            _item.rightsPackageEncrypted = _cursor.getString(_cursorIndexOfRightsPackageEncrypted);
            _item.deviceFriendlyName = _cursor.getString(_cursorIndexOfDeviceFriendlyName);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsInitialSync);
            _item.isInitialSync = _tmp != 0;
            _item.clientLatestReadingLocation = _cursor.getString(_cursorIndexOfClientLatestReadingLocation);
            _item.clientLatestReadingDateTime = _cursor.getString(_cursorIndexOfClientLatestReadingDateTime);
            _item.bookUpdateProgress = _cursor.getInt(_cursorIndexOfBookUpdateProgress);
            _item.ingestionTasks = _cursor.getString(_cursorIndexOfIngestionTasks);
            _item.clientSyncStatus = BookTypeConverters.toSyncStatusType(_cursor.getInt(_cursorIndexOfClientSyncStatus));
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsTrial);
            _item.isTrial = _tmp_1 != 0;
            _item.trialPreExpiryMessage = _cursor.getString(_cursorIndexOfTrialPreExpiryMessage);
            _item.trialPostExpiryMessage = _cursor.getString(_cursorIndexOfTrialPostExpiryMessage);
            _item.optPeriodEndDateTime = _cursor.getString(_cursorIndexOfOptPeriodEndDateTime);
            // Keeps a NULL count as null, unlike the primitive integer fields, which read NULL as
            // 0.
            if (_cursor.isNull(_cursorIndexOfDailyCopiedCharacters)) {
              _item.dailyCopiedCharacters = null;
            } else {
              _item.dailyCopiedCharacters = _cursor.getInt(_cursorIndexOfDailyCopiedCharacters);
            }
            _item.rightsProfileType = BookTypeConverters.toRightsProfileType(_cursor.getInt(_cursorIndexOfRightsProfileType));
            _item.cultureName = _cursor.getString(_cursorIndexOfCultureName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Sorts by contributors and breaks ties by title, with both ignoring ASCII case. For example,
   * rows with equal contributors "smith" and "Smith" then sort by their titles.
   */
  @Override
  LiveData<List<LicensedBook>> selectAllBooksOrderedByContributors() {
    final String _sql = " SELECT * FROM LicensedBook ORDER BY Contributors COLLATE NOCASE, Title COLLATE NOCASE";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<LicensedBook>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<LicensedBook> compute() {
        // Registers the same kind of weak table observer as the two other LiveData queries.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("LicensedBook") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Reads the whole table again for each invalidation, the same way as the title and recency
        // queries.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfBookFileVersion = _cursor.getColumnIndexOrThrow("BookFileVersion");
          final int _cursorIndexOfBookFileVersionId = _cursor.getColumnIndexOrThrow("BookFileVersionId");
          final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("BookId");
          final int _cursorIndexOfContributors = _cursor.getColumnIndexOrThrow("Contributors");
          final int _cursorIndexOfTitlePrefix = _cursor.getColumnIndexOrThrow("TitlePrefix");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("Title");
          final int _cursorIndexOfSubtitle = _cursor.getColumnIndexOrThrow("Subtitle");
          final int _cursorIndexOfCoverImageVersion = _cursor.getColumnIndexOrThrow("CoverImageVersion");
          final int _cursorIndexOfPublisherOrganizationName = _cursor.getColumnIndexOrThrow("PublisherOrganizationName");
          final int _cursorIndexOfContentPageCount = _cursor.getColumnIndexOrThrow("ContentPageCount");
          final int _cursorIndexOfEditionStatement = _cursor.getColumnIndexOrThrow("EditionStatement");
          final int _cursorIndexOfPublicationDate = _cursor.getColumnIndexOrThrow("PublicationDate");
          final int _cursorIndexOfCustomerOrganizationName = _cursor.getColumnIndexOrThrow("CustomerOrganizationName");
          final int _cursorIndexOfLicenseStatus = _cursor.getColumnIndexOrThrow("LicenseStatus");
          final int _cursorIndexOfLicenseExpiryDateTime = _cursor.getColumnIndexOrThrow("LicenseExpiryDateTime");
          final int _cursorIndexOfLicenseCreatedDateTime = _cursor.getColumnIndexOrThrow("LicenseCreatedDateTime");
          final int _cursorIndexOfReadingLocation = _cursor.getColumnIndexOrThrow("ReadingLocation");
          final int _cursorIndexOfReadingLocationDateTime = _cursor.getColumnIndexOrThrow("ReadingLocationDateTime");
          final int _cursorIndexOfBookFormat = _cursor.getColumnIndexOrThrow("BookFormat");
          final int _cursorIndexOfLocalBookStatus = _cursor.getColumnIndexOrThrow("LocalBookStatus");
          final int _cursorIndexOfShortDescription = _cursor.getColumnIndexOrThrow("ShortDescription");
          final int _cursorIndexOfRightsPackageEncrypted = _cursor.getColumnIndexOrThrow("RightsPackage");
          final int _cursorIndexOfDeviceFriendlyName = _cursor.getColumnIndexOrThrow("DeviceFriendlyName");
          final int _cursorIndexOfIsInitialSync = _cursor.getColumnIndexOrThrow("IsInitialSync");
          final int _cursorIndexOfClientLatestReadingLocation = _cursor.getColumnIndexOrThrow("ClientLatestReadingLocation");
          final int _cursorIndexOfClientLatestReadingDateTime = _cursor.getColumnIndexOrThrow("ClientLatestReadingDateTime");
          final int _cursorIndexOfBookUpdateProgress = _cursor.getColumnIndexOrThrow("BookUpdateProgress");
          final int _cursorIndexOfIngestionTasks = _cursor.getColumnIndexOrThrow("IngestionTasks");
          final int _cursorIndexOfClientSyncStatus = _cursor.getColumnIndexOrThrow("ClientSyncStatus");
          final int _cursorIndexOfIsTrial = _cursor.getColumnIndexOrThrow("IsTrial");
          final int _cursorIndexOfTrialPreExpiryMessage = _cursor.getColumnIndexOrThrow("TrialPreExpiryMessage");
          final int _cursorIndexOfTrialPostExpiryMessage = _cursor.getColumnIndexOrThrow("TrialPostExpiryMessage");
          final int _cursorIndexOfOptPeriodEndDateTime = _cursor.getColumnIndexOrThrow("OptPeriodEndDateTime");
          final int _cursorIndexOfDailyCopiedCharacters = _cursor.getColumnIndexOrThrow("DailyCopiedCharacters");
          final int _cursorIndexOfRightsProfileType = _cursor.getColumnIndexOrThrow("RightsProfileType");
          final int _cursorIndexOfCultureName = _cursor.getColumnIndexOrThrow("CultureName");
          final List<LicensedBook> _result = new ArrayList<LicensedBook>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LicensedBook _item;
            _item = new LicensedBook();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.bookFileVersion = _cursor.getInt(_cursorIndexOfBookFileVersion);
            _item.bookFileVersionId = _cursor.getInt(_cursorIndexOfBookFileVersionId);
            _item.bookId = _cursor.getInt(_cursorIndexOfBookId);
            _item.contributors = _cursor.getString(_cursorIndexOfContributors);
            _item.titlePrefix = _cursor.getString(_cursorIndexOfTitlePrefix);
            _item.title = _cursor.getString(_cursorIndexOfTitle);
            _item.subtitle = _cursor.getString(_cursorIndexOfSubtitle);
            _item.coverImageVersion = _cursor.getInt(_cursorIndexOfCoverImageVersion);
            _item.publisherOrganizationName = _cursor.getString(_cursorIndexOfPublisherOrganizationName);
            _item.contentPageCount = _cursor.getString(_cursorIndexOfContentPageCount);
            _item.editionStatement = _cursor.getString(_cursorIndexOfEditionStatement);
            _item.publicationDate = _cursor.getString(_cursorIndexOfPublicationDate);
            _item.customerOrganizationName = _cursor.getString(_cursorIndexOfCustomerOrganizationName);
            _item.licenseStatus = BookTypeConverters.toLicenseStatusType(_cursor.getInt(_cursorIndexOfLicenseStatus));
            _item.licenseExpiryDateTime = _cursor.getString(_cursorIndexOfLicenseExpiryDateTime);
            _item.licenseCreatedDateTime = _cursor.getString(_cursorIndexOfLicenseCreatedDateTime);
            _item.readingLocation = _cursor.getString(_cursorIndexOfReadingLocation);
            _item.readingLocationDateTime = _cursor.getString(_cursorIndexOfReadingLocationDateTime);
            _item.bookFormat = BookTypeConverters.toBookFormatType(_cursor.getInt(_cursorIndexOfBookFormat));
            _item.localBookStatus = BookTypeConverters.toLocalBookStatusType(_cursor.getInt(_cursorIndexOfLocalBookStatus));
            _item.shortDescription = _cursor.getString(_cursorIndexOfShortDescription);
            _item.rightsPackageEncrypted = _cursor.getString(_cursorIndexOfRightsPackageEncrypted);
            _item.deviceFriendlyName = _cursor.getString(_cursorIndexOfDeviceFriendlyName);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsInitialSync);
            _item.isInitialSync = _tmp != 0;
            _item.clientLatestReadingLocation = _cursor.getString(_cursorIndexOfClientLatestReadingLocation);
            _item.clientLatestReadingDateTime = _cursor.getString(_cursorIndexOfClientLatestReadingDateTime);
            _item.bookUpdateProgress = _cursor.getInt(_cursorIndexOfBookUpdateProgress);
            _item.ingestionTasks = _cursor.getString(_cursorIndexOfIngestionTasks);
            _item.clientSyncStatus = BookTypeConverters.toSyncStatusType(_cursor.getInt(_cursorIndexOfClientSyncStatus));
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsTrial);
            _item.isTrial = _tmp_1 != 0;
            _item.trialPreExpiryMessage = _cursor.getString(_cursorIndexOfTrialPreExpiryMessage);
            _item.trialPostExpiryMessage = _cursor.getString(_cursorIndexOfTrialPostExpiryMessage);
            _item.optPeriodEndDateTime = _cursor.getString(_cursorIndexOfOptPeriodEndDateTime);
            // The nullable count is copied with an explicit NULL check, the same way as in the
            // other row mappers.
            if (_cursor.isNull(_cursorIndexOfDailyCopiedCharacters)) {
              _item.dailyCopiedCharacters = null;
            } else {
              _item.dailyCopiedCharacters = _cursor.getInt(_cursorIndexOfDailyCopiedCharacters);
            }
            _item.rightsProfileType = BookTypeConverters.toRightsProfileType(_cursor.getInt(_cursorIndexOfRightsProfileType));
            _item.cultureName = _cursor.getString(_cursorIndexOfCultureName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Hands the pooled query back when the LiveData is collected, as in the other two LiveData
      // queries.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Runs once on the calling thread and returns a plain list. Unlike the LiveData queries, it
   * releases its query before returning.
   */
  @Override
  List<LicensedBookView> selectSyncViews() {
    // Returns a row if any of three clauses holds: ClientSyncStatus differs from 3,
    // LocalBookStatus is 2, or LocalBookStatus is 3 with IsInitialSync NULL or 1. A NULL
    // ClientSyncStatus does not satisfy the first clause. For example, status 3 with IsInitialSync
    // 0 and ClientSyncStatus 3 is excluded, while the same row with ClientSyncStatus 2 is
    // returned. The computed IsInitialSync is 1 only for that third case, and a NULL
    // LocalBookStatus is reported as 1.
    final String _sql = " SELECT BookFileVersionId,        CASE            WHEN LocalBookStatus = 3 AND (IsInitialSync IS NULL OR IsInitialSync = 1) THEN 1            ELSE 0        END IsInitialSync,        CASE WHEN LocalBookStatus IS NULL THEN 1 ELSE LocalBookStatus END LocalBookStatus,        ClientLatestReadingDateTime,        ClientLatestReadingLocation,        DeviceFriendlyName FROM   LicensedBook WHERE  ClientSyncStatus <> 3        OR LocalBookStatus = 2        OR (LocalBookStatus = 3 AND (IsInitialSync IS NULL OR IsInitialSync = 1))";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query runs immediately on the caller's thread, with no transaction and no observer.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfBookFileVersionId = _cursor.getColumnIndexOrThrow("BookFileVersionId");
      final int _cursorIndexOfIsInitialSync = _cursor.getColumnIndexOrThrow("IsInitialSync");
      final int _cursorIndexOfLocalBookStatus = _cursor.getColumnIndexOrThrow("LocalBookStatus");
      final int _cursorIndexOfClientLatestReadingDateTime = _cursor.getColumnIndexOrThrow("ClientLatestReadingDateTime");
      final int _cursorIndexOfClientLatestReadingLocation = _cursor.getColumnIndexOrThrow("ClientLatestReadingLocation");
      final int _cursorIndexOfDeviceFriendlyName = _cursor.getColumnIndexOrThrow("DeviceFriendlyName");
      final List<LicensedBookView> _result = new ArrayList<LicensedBookView>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LicensedBookView _item;
        _item = new LicensedBookView();
        _item.bookFileVersionId = _cursor.getInt(_cursorIndexOfBookFileVersionId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsInitialSync);
        // The IsInitialSync read here is the value computed by the CASE expression, not the raw
        // column. For example, a row with status 2 and IsInitialSync 1 is reported as false.
        _item.isInitialSync = _tmp != 0;
        // LocalBookStatus was already turned from NULL into 1 in SQL, so the converter never
        // receives a NULL that was read as 0 here.
        _item.localBookStatus = BookTypeConverters.toLocalBookStatusType(_cursor.getInt(_cursorIndexOfLocalBookStatus));
        _item.clientLatestReadingDateTime = _cursor.getString(_cursorIndexOfClientLatestReadingDateTime);
        _item.clientLatestReadingLocation = _cursor.getString(_cursorIndexOfClientLatestReadingLocation);
        _item.deviceFriendlyName = _cursor.getString(_cursorIndexOfDeviceFriendlyName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Both the cursor and the pooled query are released in finally, so an exception while
      // mapping does not leak either of them.
      _statement.release();
    }
  }

  /**
   * Counts the rows whose LocalBookStatus is 2.
   */
  @Override
  int downloadsInProgressCount() {
    final String _sql = "SELECT COUNT(*) FROM LicensedBook WHERE LocalBookStatus = 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) returns exactly one row, even for an empty table, so the else branch returning 0
      // is reached only if the cursor is unexpectedly empty.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns null when no row has this BookFileVersionId.
   */
  @Override
  LicensedBook selectByBookFileVersionId(final int versionId) {
    final String _sql = " SELECT * FROM   LicensedBook WHERE  BookFileVersionId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, versionId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfBookFileVersion = _cursor.getColumnIndexOrThrow("BookFileVersion");
      final int _cursorIndexOfBookFileVersionId = _cursor.getColumnIndexOrThrow("BookFileVersionId");
      final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("BookId");
      final int _cursorIndexOfContributors = _cursor.getColumnIndexOrThrow("Contributors");
      final int _cursorIndexOfTitlePrefix = _cursor.getColumnIndexOrThrow("TitlePrefix");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("Title");
      final int _cursorIndexOfSubtitle = _cursor.getColumnIndexOrThrow("Subtitle");
      final int _cursorIndexOfCoverImageVersion = _cursor.getColumnIndexOrThrow("CoverImageVersion");
      final int _cursorIndexOfPublisherOrganizationName = _cursor.getColumnIndexOrThrow("PublisherOrganizationName");
      final int _cursorIndexOfContentPageCount = _cursor.getColumnIndexOrThrow("ContentPageCount");
      final int _cursorIndexOfEditionStatement = _cursor.getColumnIndexOrThrow("EditionStatement");
      final int _cursorIndexOfPublicationDate = _cursor.getColumnIndexOrThrow("PublicationDate");
      final int _cursorIndexOfCustomerOrganizationName = _cursor.getColumnIndexOrThrow("CustomerOrganizationName");
      final int _cursorIndexOfLicenseStatus = _cursor.getColumnIndexOrThrow("LicenseStatus");
      final int _cursorIndexOfLicenseExpiryDateTime = _cursor.getColumnIndexOrThrow("LicenseExpiryDateTime");
      final int _cursorIndexOfLicenseCreatedDateTime = _cursor.getColumnIndexOrThrow("LicenseCreatedDateTime");
      final int _cursorIndexOfReadingLocation = _cursor.getColumnIndexOrThrow("ReadingLocation");
      final int _cursorIndexOfReadingLocationDateTime = _cursor.getColumnIndexOrThrow("ReadingLocationDateTime");
      final int _cursorIndexOfBookFormat = _cursor.getColumnIndexOrThrow("BookFormat");
      final int _cursorIndexOfLocalBookStatus = _cursor.getColumnIndexOrThrow("LocalBookStatus");
      final int _cursorIndexOfShortDescription = _cursor.getColumnIndexOrThrow("ShortDescription");
      final int _cursorIndexOfRightsPackageEncrypted = _cursor.getColumnIndexOrThrow("RightsPackage");
      final int _cursorIndexOfDeviceFriendlyName = _cursor.getColumnIndexOrThrow("DeviceFriendlyName");
      final int _cursorIndexOfIsInitialSync = _cursor.getColumnIndexOrThrow("IsInitialSync");
      final int _cursorIndexOfClientLatestReadingLocation = _cursor.getColumnIndexOrThrow("ClientLatestReadingLocation");
      final int _cursorIndexOfClientLatestReadingDateTime = _cursor.getColumnIndexOrThrow("ClientLatestReadingDateTime");
      final int _cursorIndexOfBookUpdateProgress = _cursor.getColumnIndexOrThrow("BookUpdateProgress");
      final int _cursorIndexOfIngestionTasks = _cursor.getColumnIndexOrThrow("IngestionTasks");
      final int _cursorIndexOfClientSyncStatus = _cursor.getColumnIndexOrThrow("ClientSyncStatus");
      final int _cursorIndexOfIsTrial = _cursor.getColumnIndexOrThrow("IsTrial");
      final int _cursorIndexOfTrialPreExpiryMessage = _cursor.getColumnIndexOrThrow("TrialPreExpiryMessage");
      final int _cursorIndexOfTrialPostExpiryMessage = _cursor.getColumnIndexOrThrow("TrialPostExpiryMessage");
      final int _cursorIndexOfOptPeriodEndDateTime = _cursor.getColumnIndexOrThrow("OptPeriodEndDateTime");
      final int _cursorIndexOfDailyCopiedCharacters = _cursor.getColumnIndexOrThrow("DailyCopiedCharacters");
      final int _cursorIndexOfRightsProfileType = _cursor.getColumnIndexOrThrow("RightsProfileType");
      final int _cursorIndexOfCultureName = _cursor.getColumnIndexOrThrow("CultureName");
      final LicensedBook _result;
      // Only the first matching row is mapped. If several rows share the id, the rest are ignored,
      // and which one comes first is not fixed by the SQL.
      if(_cursor.moveToFirst()) {
        _result = new LicensedBook();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.bookFileVersion = _cursor.getInt(_cursorIndexOfBookFileVersion);
        _result.bookFileVersionId = _cursor.getInt(_cursorIndexOfBookFileVersionId);
        _result.bookId = _cursor.getInt(_cursorIndexOfBookId);
        _result.contributors = _cursor.getString(_cursorIndexOfContributors);
        _result.titlePrefix = _cursor.getString(_cursorIndexOfTitlePrefix);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.subtitle = _cursor.getString(_cursorIndexOfSubtitle);
        _result.coverImageVersion = _cursor.getInt(_cursorIndexOfCoverImageVersion);
        _result.publisherOrganizationName = _cursor.getString(_cursorIndexOfPublisherOrganizationName);
        _result.contentPageCount = _cursor.getString(_cursorIndexOfContentPageCount);
        _result.editionStatement = _cursor.getString(_cursorIndexOfEditionStatement);
        _result.publicationDate = _cursor.getString(_cursorIndexOfPublicationDate);
        _result.customerOrganizationName = _cursor.getString(_cursorIndexOfCustomerOrganizationName);
        _result.licenseStatus = BookTypeConverters.toLicenseStatusType(_cursor.getInt(_cursorIndexOfLicenseStatus));
        _result.licenseExpiryDateTime = _cursor.getString(_cursorIndexOfLicenseExpiryDateTime);
        _result.licenseCreatedDateTime = _cursor.getString(_cursorIndexOfLicenseCreatedDateTime);
        _result.readingLocation = _cursor.getString(_cursorIndexOfReadingLocation);
        _result.readingLocationDateTime = _cursor.getString(_cursorIndexOfReadingLocationDateTime);
        _result.bookFormat = BookTypeConverters.toBookFormatType(_cursor.getInt(_cursorIndexOfBookFormat));
        _result.localBookStatus = BookTypeConverters.toLocalBookStatusType(_cursor.getInt(_cursorIndexOfLocalBookStatus));
        _result.shortDescription = _cursor.getString(_cursorIndexOfShortDescription);
        _result.rightsPackageEncrypted = _cursor.getString(_cursorIndexOfRightsPackageEncrypted);
        _result.deviceFriendlyName = _cursor.getString(_cursorIndexOfDeviceFriendlyName);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsInitialSync);
        _result.isInitialSync = _tmp != 0;
        _result.clientLatestReadingLocation = _cursor.getString(_cursorIndexOfClientLatestReadingLocation);
        _result.clientLatestReadingDateTime = _cursor.getString(_cursorIndexOfClientLatestReadingDateTime);
        _result.bookUpdateProgress = _cursor.getInt(_cursorIndexOfBookUpdateProgress);
        _result.ingestionTasks = _cursor.getString(_cursorIndexOfIngestionTasks);
        _result.clientSyncStatus = BookTypeConverters.toSyncStatusType(_cursor.getInt(_cursorIndexOfClientSyncStatus));
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsTrial);
        _result.isTrial = _tmp_1 != 0;
        _result.trialPreExpiryMessage = _cursor.getString(_cursorIndexOfTrialPreExpiryMessage);
        _result.trialPostExpiryMessage = _cursor.getString(_cursorIndexOfTrialPostExpiryMessage);
        _result.optPeriodEndDateTime = _cursor.getString(_cursorIndexOfOptPeriodEndDateTime);
        if (_cursor.isNull(_cursorIndexOfDailyCopiedCharacters)) {
          _result.dailyCopiedCharacters = null;
        } else {
          _result.dailyCopiedCharacters = _cursor.getInt(_cursorIndexOfDailyCopiedCharacters);
        }
        _result.rightsProfileType = BookTypeConverters.toRightsProfileType(_cursor.getInt(_cursorIndexOfRightsProfileType));
        _result.cultureName = _cursor.getString(_cursorIndexOfCultureName);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * IfNull turns a NULL count into 0 in SQL. A null result therefore means only that no row
   * matched. For example, a stored NULL returns 0, while an unknown id returns null.
   */
  @Override
  Integer getDailyCopiedCharacters(final int versionId) {
    final String _sql = "SELECT IfNull(DailyCopiedCharacters, 0) FROM LicensedBook WHERE BookFileVersionId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, versionId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        // Because of IfNull, this NULL check is false whenever a row exists. Null reaches the
        // caller only from the else branch below.
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every BookFileVersionId stored for one BookId, in the order SQLite returns them. The
   * list is empty, not null, when the book has no rows.
   */
  @Override
  List<Integer> selectVersionsByBookId(final int bookId) {
    final String _sql = "SELECT BookFileVersionId FROM LicensedBook WHERE BookId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Integer _item;
        // A NULL BookFileVersionId is added to the list as a null element rather than skipped, so
        // callers that unbox these values must expect null.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The status is converted with fromLocalBookStatusType before binding, so the match uses the
   * same integer that insert and update store.
   */
  @Override
  List<Integer> selectVersionsByLocalBookStatus(final Enumerations.LocalBookStatusType localBookStatus) {
    final String _sql = "SELECT BookFileVersionId FROM LicensedBook WHERE LocalBookStatus = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding the converted integer means any status value can be queried without writing it into
    // the SQL text.
    _statement.bindLong(_argIndex, BookTypeConverters.fromLocalBookStatusType(localBookStatus));
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Integer _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Does the same as selectVersionsByLocalBookStatus but with the literal 3 written into the SQL,
   * without going through the converter.
   */
  @Override
  List<Integer> selectDownloadedBookID() {
    final String _sql = "SELECT BookFileVersionId FROM LicensedBook WHERE LocalBookStatus = 3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Integer _item;
        // A NULL id becomes a null element here too, the same as in the two version-list queries
        // above.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
