/*
 * Maps rows of the HighlightCategory table to and from HighlightCategory objects through Room, and
 * implements the abstract HighlightCategoryDao. The constructor compiles every write statement
 * once into adapter and shared-statement fields, which the write methods reuse on each call. Every
 * write runs inside its own transaction: begin, run, mark successful, then end in a finally block,
 * so a thrown exception rolls the work back. The reads build objects with the same
 * column-by-column mapping. Two of them return LiveData that re-runs the query whenever the table
 * is invalidated.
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

import com.lorvilin.books.app.android.data.db.entity.HighlightCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Each method that writes wraps its work in a transaction it opens and closes itself. A caller
 * already inside a transaction on the same database gets these nested into its own, and they
 * commit only with it.
 */
public class HighlightCategoryDao_Impl extends HighlightCategoryDao {
  /**
   * The database that every statement, query and transaction in this class goes through. It is
   * also the source of the invalidation tracker that the LiveData queries watch.
   */
  private final RoomDatabase __db;

  /**
   * Writes entities with INSERT OR REPLACE, so a row that clashes on a unique key is replaced
   * rather than rejected.
   */
  private final EntityInsertionAdapter __insertionAdapterOfHighlightCategory;

  /**
   * Deletes entities by their `_id` alone; the other fields of the passed object are ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfHighlightCategory;

  /**
   * Rewrites every column of the row whose `_id` equals the entity's id, binding 16 parameters.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfHighlightCategory;

  /**
   * Shared statements like this one are compiled lazily and handed out by acquire/release, so each
   * must be released after use or later calls recompile it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByGuid;

  private final SharedSQLiteStatement __preparedStmtOfUpdateVisibilityForAll;

  private final SharedSQLiteStatement __preparedStmtOfToggleVisibility;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSyncDeleted;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStatusPostSync;

  public HighlightCategoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binding order must match the column list in createQuery exactly: position 1 is `_id`,
    // through position 15 for `Colour`.
    this.__insertionAdapterOfHighlightCategory = new EntityInsertionAdapter<HighlightCategory>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds NULL when the entity's id is 0; for an integer primary key SQLite
        // then picks a fresh key, so an unsaved object with id 0 gets a new row instead of
        // replacing row 0.
        return "INSERT OR REPLACE INTO `HighlightCategory`(`_id`,`HighlightCategoryId`,`HighlightCategoryGuid`,`HighlightCategoryName`,`SyncStatus`,`DisplaySequence`,`IsSubscription`,`SubscriptionStatus`,`SharingStatus`,`SharerName`,`SharerInitials`,`SubscriptionCode`,`SubscriberCount`,`IsVisible`,`Colour`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HighlightCategory value) {
        // Bound as a plain long; the nullif in the SQL, not this line, handles the 0 case.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.highlightCategoryId);
        // Nullable string fields are bound as SQL NULL rather than passed to bindString, which
        // does not accept null.
        if (value.highlightCategoryGuid == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.highlightCategoryGuid);
        }
        if (value.highlightCategoryName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.highlightCategoryName);
        }
        // Enum-like fields are stored as integers through BookTypeConverters; the matching to*
        // converters turn them back when reading.
        stmt.bindLong(5, com.lorvilin.books.app.android.data.db.BookTypeConverters.fromSyncStatusType(value.syncStatus));
        stmt.bindLong(6, value.displaySequence);
        final int _tmp_1;
        // Booleans are stored as 1 or 0; reads treat any nonzero value as true.
        _tmp_1 = value.isSubscription ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        stmt.bindLong(8, com.lorvilin.books.app.android.data.db.BookTypeConverters.fromSubscriptionStatus(value.subscriptionStatus));
        stmt.bindLong(9, com.lorvilin.books.app.android.data.db.BookTypeConverters.fromSharingStatus(value.sharingStatus));
        if (value.sharerName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.sharerName);
        }
        if (value.sharerInitials == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.sharerInitials);
        }
        if (value.subscriptionCode == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.subscriptionCode);
        }
        stmt.bindLong(13, value.subscriberCount);
        final int _tmp_4;
        _tmp_4 = value.isVisible ? 1 : 0;
        stmt.bindLong(14, _tmp_4);
        if (value.colour == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.colour);
        }
      }
    };
    // Binds only the id to the single placeholder; a row whose `_id` does not match is simply not
    // deleted and adds 0 to the count.
    this.__deletionAdapterOfHighlightCategory = new EntityDeletionOrUpdateAdapter<HighlightCategory>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `HighlightCategory` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HighlightCategory value) {
        stmt.bindLong(1, value.id);
      }
    };
    // Uses the same column bindings as the insertion adapter, plus the id again for the WHERE
    // clause.
    this.__updateAdapterOfHighlightCategory = new EntityDeletionOrUpdateAdapter<HighlightCategory>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement and throw, rather than silently
        // replacing or skipping the row.
        return "UPDATE OR ABORT `HighlightCategory` SET `_id` = ?,`HighlightCategoryId` = ?,`HighlightCategoryGuid` = ?,`HighlightCategoryName` = ?,`SyncStatus` = ?,`DisplaySequence` = ?,`IsSubscription` = ?,`SubscriptionStatus` = ?,`SharingStatus` = ?,`SharerName` = ?,`SharerInitials` = ?,`SubscriptionCode` = ?,`SubscriberCount` = ?,`IsVisible` = ?,`Colour` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HighlightCategory value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.highlightCategoryId);
        if (value.highlightCategoryGuid == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.highlightCategoryGuid);
        }
        if (value.highlightCategoryName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.highlightCategoryName);
        }
        stmt.bindLong(5, com.lorvilin.books.app.android.data.db.BookTypeConverters.fromSyncStatusType(value.syncStatus));
        stmt.bindLong(6, value.displaySequence);
        final int _tmp_1;
        _tmp_1 = value.isSubscription ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        stmt.bindLong(8, com.lorvilin.books.app.android.data.db.BookTypeConverters.fromSubscriptionStatus(value.subscriptionStatus));
        stmt.bindLong(9, com.lorvilin.books.app.android.data.db.BookTypeConverters.fromSharingStatus(value.sharingStatus));
        if (value.sharerName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.sharerName);
        }
        if (value.sharerInitials == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.sharerInitials);
        }
        if (value.subscriptionCode == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.subscriptionCode);
        }
        stmt.bindLong(13, value.subscriberCount);
        final int _tmp_4;
        _tmp_4 = value.isVisible ? 1 : 0;
        stmt.bindLong(14, _tmp_4);
        if (value.colour == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.colour);
        }
        // Parameter 16 feeds `WHERE _id = ?`; since parameter 1 sets `_id` to the same value, the
        // key itself never changes through this update.
        stmt.bindLong(16, value.id);
      }
    };
    // With a null guid the comparison `= NULL` is never true in SQL, so no row is deleted.
    this.__preparedStmtOfDeleteByGuid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM HighlightCategory WHERE HighlightCategoryGuid = ?";
        return _query;
      }
    };
    // Has no WHERE clause, so it touches every row in the table.
    this.__preparedStmtOfUpdateVisibilityForAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The single placeholder is bound to 1 or 0 by updateVisibilityForAll.
        final String _query = " UPDATE HighlightCategory SET    IsVisible = ? ";
        return _query;
      }
    };
    // Flips IsVisible for rows matching one guid, inside SQL, so no read-modify-write round trip
    // is needed.
    this.__preparedStmtOfToggleVisibility = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only an exact 1 becomes 0; 0, NULL or any other value becomes 1. For example a row
        // holding 2 ends up visible as 1, not 0.
        final String _query = " UPDATE HighlightCategory SET    IsVisible = CASE WHEN IsVisible = 1 THEN 0 ELSE 1 END WHERE  HighlightCategoryGuid = ?";
        return _query;
      }
    };
    // Removes every row whose SyncStatus is stored as 4; takes no parameters.
    this.__preparedStmtOfDeleteSyncDeleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The literal 4 must match what BookTypeConverters.fromSyncStatusType writes for the
        // corresponding status, or this deletes the wrong rows.
        final String _query = "DELETE FROM HighlightCategory WHERE SyncStatus = 4";
        return _query;
      }
    };
    // Moves rows from SyncStatus 1 or 2 to 3 in one statement; rows in any other status are left
    // as they are.
    this.__preparedStmtOfUpdateStatusPostSync = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The literals 1, 2 and 3 are compared against the converter's integer output, just as 4
        // is in the deletion statement above.
        final String _query = "UPDATE HighlightCategory SET SyncStatus = 3 WHERE SyncStatus IN (1, 2)";
        return _query;
      }
    };
  }

  /**
   * Returns one row id per entity, in the same order as the arguments. For a replaced row this is
   * the id of the newly written row.
   */
  @Override
  long[] insert(HighlightCategory... category) {
    __db.beginTransaction();
    try {
      // All entities go through one compiled statement in one transaction, so either every insert
      // is kept or, if one throws, none are.
      long[] _result = __insertionAdapterOfHighlightCategory.insertAndReturnIdsArray(category);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Ending without setTransactionSuccessful rolls the transaction back; this runs whether or
      // not the insert threw.
      __db.endTransaction();
    }
  }

  /**
   * Returns the total number of rows removed, which may be less than the number of arguments when
   * some ids are absent. An empty argument list returns 0.
   */
  @Override
  int delete(HighlightCategory... category) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple runs the delete once per entity and sums the affected-row counts.
      _total += __deletionAdapterOfHighlightCategory.handleMultiple(category);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows were changed in total; an entity whose id has no row contributes 0
   * instead of being inserted.
   */
  @Override
  int update(HighlightCategory... category) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // A constraint failure on any entity throws out of handleMultiple and rolls back the updates
      // already made in this call.
      _total += __updateAdapterOfHighlightCategory.handleMultiple(category);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the base class's body inside a transaction, so all of its database steps commit together
   * or none do.
   */
  @Override
  void markForDeletion(String guid) {
    __db.beginTransaction();
    try {
      // Must run before setTransactionSuccessful; an exception here skips that call and the whole
      // body rolls back.
      super.markForDeletion(guid);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same wrapping as markForDeletion: the inherited logic becomes a single atomic unit.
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
   * Deletes every row carrying this guid, not just the first.
   */
  @Override
  void deleteByGuid(String highlightCategoryUid) {
    // Acquired before the transaction starts and released in the finally block, so the shared
    // statement goes back to the pool even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByGuid.acquire();
    __db.beginTransaction();
    try {
      // A null guid is bound as NULL and matches nothing, so the call succeeds without deleting
      // anything.
      if (highlightCategoryUid == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, highlightCategoryUid);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction, so the statement is not reused by another caller while
      // this transaction is still open.
      __preparedStmtOfDeleteByGuid.release(_stmt);
    }
  }

  /**
   * Sets the same visibility on every row, for example false turns all rows to IsVisible 0.
   */
  @Override
  void updateVisibilityForAll(boolean visible) {
    // Follows the same acquire, bind, execute, release order as the other shared-statement writes.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateVisibilityForAll.acquire();
    __db.beginTransaction();
    try {
      final int _tmp;
      _tmp = visible ? 1 : 0;
      _stmt.bindLong(1, _tmp);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateVisibilityForAll.release(_stmt);
    }
  }

  /**
   * Calling this twice with the same guid returns a row from 1 to 1, but a row that started as
   * NULL or 2 ends at 1 rather than its starting value.
   */
  @Override
  void toggleVisibility(String guid) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfToggleVisibility.acquire();
    __db.beginTransaction();
    try {
      // As in deleteByGuid, a null guid binds NULL and no row is toggled.
      if (guid == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, guid);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfToggleVisibility.release(_stmt);
    }
  }

  /**
   * There is nothing to bind; the statement is executed as compiled.
   */
  @Override
  void deleteSyncDeleted() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSyncDeleted.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSyncDeleted.release(_stmt);
    }
  }

  /**
   * Like deleteSyncDeleted, this runs a fixed statement with no bindings inside its own
   * transaction.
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
   * Returns null when no row has the guid. If several rows match, only the first row the cursor
   * yields is used, and without ORDER BY which one that is is not defined.
   */
  @Override
  HighlightCategory selectCategoryByGuid(String guid) {
    final String _sql = "SELECT * FROM HighlightCategory WHERE HighlightCategoryGuid = ?";
    // RoomSQLiteQuery.acquire takes a pooled query object sized for one argument; it is given back
    // by release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (guid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, guid);
    }
    // This query runs outside any transaction opened here.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once per cursor, and each lookup throws if the table lacks
      // that column.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfHighlightCategoryId = _cursor.getColumnIndexOrThrow("HighlightCategoryId");
      final int _cursorIndexOfHighlightCategoryGuid = _cursor.getColumnIndexOrThrow("HighlightCategoryGuid");
      final int _cursorIndexOfHighlightCategoryName = _cursor.getColumnIndexOrThrow("HighlightCategoryName");
      final int _cursorIndexOfSyncStatus = _cursor.getColumnIndexOrThrow("SyncStatus");
      final int _cursorIndexOfDisplaySequence = _cursor.getColumnIndexOrThrow("DisplaySequence");
      final int _cursorIndexOfIsSubscription = _cursor.getColumnIndexOrThrow("IsSubscription");
      final int _cursorIndexOfSubscriptionStatus = _cursor.getColumnIndexOrThrow("SubscriptionStatus");
      final int _cursorIndexOfSharingStatus = _cursor.getColumnIndexOrThrow("SharingStatus");
      final int _cursorIndexOfSharerName = _cursor.getColumnIndexOrThrow("SharerName");
      final int _cursorIndexOfSharerInitials = _cursor.getColumnIndexOrThrow("SharerInitials");
      final int _cursorIndexOfSubscriptionCode = _cursor.getColumnIndexOrThrow("SubscriptionCode");
      final int _cursorIndexOfSubscriberCount = _cursor.getColumnIndexOrThrow("SubscriberCount");
      final int _cursorIndexOfIsVisible = _cursor.getColumnIndexOrThrow("IsVisible");
      final int _cursorIndexOfColour = _cursor.getColumnIndexOrThrow("Colour");
      final HighlightCategory _result;
      // moveToFirst returns false on an empty result, which is what leads to the null return.
      if(_cursor.moveToFirst()) {
        _result = new HighlightCategory();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.highlightCategoryId = _cursor.getInt(_cursorIndexOfHighlightCategoryId);
        _result.highlightCategoryGuid = _cursor.getString(_cursorIndexOfHighlightCategoryGuid);
        _result.highlightCategoryName = _cursor.getString(_cursorIndexOfHighlightCategoryName);
        // The stored integer is turned back into its type by the converter; a NULL column reads as
        // 0 through getInt before conversion.
        _result.syncStatus = com.lorvilin.books.app.android.data.db.BookTypeConverters.toSyncStatusType(_cursor.getInt(_cursorIndexOfSyncStatus));
        _result.displaySequence = _cursor.getInt(_cursorIndexOfDisplaySequence);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSubscription);
        // Any nonzero value reads as true, mirroring the 1/0 encoding used on write.
        _result.isSubscription = _tmp != 0;
        _result.subscriptionStatus = com.lorvilin.books.app.android.data.db.BookTypeConverters.toSubscriptionStatus(_cursor.getInt(_cursorIndexOfSubscriptionStatus));
        _result.sharingStatus = com.lorvilin.books.app.android.data.db.BookTypeConverters.toSharingStatus(_cursor.getInt(_cursorIndexOfSharingStatus));
        _result.sharerName = _cursor.getString(_cursorIndexOfSharerName);
        _result.sharerInitials = _cursor.getString(_cursorIndexOfSharerInitials);
        _result.subscriptionCode = _cursor.getString(_cursorIndexOfSubscriptionCode);
        _result.subscriberCount = _cursor.getInt(_cursorIndexOfSubscriberCount);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisible);
        _result.isVisible = _tmp_1 != 0;
        _result.colour = _cursor.getString(_cursorIndexOfColour);
      } else {
        // Callers must handle null; no exception is thrown for a missing guid.
        _result = null;
      }
      return _result;
    } finally {
      // Both the cursor and the pooled query are released even when mapping throws, in that order.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Picks the alphabetically first category by name that is not a subscription and whose
   * SyncStatus is not 4, or returns null when none qualifies.
   */
  @Override
  HighlightCategory selectDefaultCategory() {
    // LIMIT 1 with ORDER BY makes the choice fixed for a given set of rows: for names Work, Ideas
    // and Quotes this yields Ideas. A NULL SyncStatus fails the `<> 4` test, so such rows are
    // skipped.
    final String _sql = " SELECT * FROM   HighlightCategory WHERE  IsSubscription = 0 AND    SyncStatus <> 4 ORDER BY HighlightCategoryName ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfHighlightCategoryId = _cursor.getColumnIndexOrThrow("HighlightCategoryId");
      final int _cursorIndexOfHighlightCategoryGuid = _cursor.getColumnIndexOrThrow("HighlightCategoryGuid");
      final int _cursorIndexOfHighlightCategoryName = _cursor.getColumnIndexOrThrow("HighlightCategoryName");
      final int _cursorIndexOfSyncStatus = _cursor.getColumnIndexOrThrow("SyncStatus");
      final int _cursorIndexOfDisplaySequence = _cursor.getColumnIndexOrThrow("DisplaySequence");
      final int _cursorIndexOfIsSubscription = _cursor.getColumnIndexOrThrow("IsSubscription");
      final int _cursorIndexOfSubscriptionStatus = _cursor.getColumnIndexOrThrow("SubscriptionStatus");
      final int _cursorIndexOfSharingStatus = _cursor.getColumnIndexOrThrow("SharingStatus");
      final int _cursorIndexOfSharerName = _cursor.getColumnIndexOrThrow("SharerName");
      final int _cursorIndexOfSharerInitials = _cursor.getColumnIndexOrThrow("SharerInitials");
      final int _cursorIndexOfSubscriptionCode = _cursor.getColumnIndexOrThrow("SubscriptionCode");
      final int _cursorIndexOfSubscriberCount = _cursor.getColumnIndexOrThrow("SubscriberCount");
      final int _cursorIndexOfIsVisible = _cursor.getColumnIndexOrThrow("IsVisible");
      final int _cursorIndexOfColour = _cursor.getColumnIndexOrThrow("Colour");
      final HighlightCategory _result;
      if(_cursor.moveToFirst()) {
        _result = new HighlightCategory();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.highlightCategoryId = _cursor.getInt(_cursorIndexOfHighlightCategoryId);
        _result.highlightCategoryGuid = _cursor.getString(_cursorIndexOfHighlightCategoryGuid);
        _result.highlightCategoryName = _cursor.getString(_cursorIndexOfHighlightCategoryName);
        _result.syncStatus = com.lorvilin.books.app.android.data.db.BookTypeConverters.toSyncStatusType(_cursor.getInt(_cursorIndexOfSyncStatus));
        _result.displaySequence = _cursor.getInt(_cursorIndexOfDisplaySequence);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSubscription);
        _result.isSubscription = _tmp != 0;
        _result.subscriptionStatus = com.lorvilin.books.app.android.data.db.BookTypeConverters.toSubscriptionStatus(_cursor.getInt(_cursorIndexOfSubscriptionStatus));
        _result.sharingStatus = com.lorvilin.books.app.android.data.db.BookTypeConverters.toSharingStatus(_cursor.getInt(_cursorIndexOfSharingStatus));
        _result.sharerName = _cursor.getString(_cursorIndexOfSharerName);
        _result.sharerInitials = _cursor.getString(_cursorIndexOfSharerInitials);
        _result.subscriptionCode = _cursor.getString(_cursorIndexOfSubscriptionCode);
        _result.subscriberCount = _cursor.getInt(_cursorIndexOfSubscriberCount);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisible);
        _result.isVisible = _tmp_1 != 0;
        _result.colour = _cursor.getString(_cursorIndexOfColour);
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
   * Returns an empty list, never null, when nothing matches.
   */
  @Override
  List<HighlightCategory> getAll(boolean showAll) {
    // The bound flag switches the filter off: showAll true binds 1, so `1 = 1` keeps every row,
    // while false binds 0 and only rows whose SyncStatus is not 4 remain.
    final String _sql = " SELECT * FROM   HighlightCategory WHERE  ? = 1 OR SyncStatus <> 4";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = showAll ? 1 : 0;
    // The boolean is bound as an integer so that it can be compared with the literal 1 in SQL.
    _statement.bindLong(_argIndex, _tmp);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfHighlightCategoryId = _cursor.getColumnIndexOrThrow("HighlightCategoryId");
      final int _cursorIndexOfHighlightCategoryGuid = _cursor.getColumnIndexOrThrow("HighlightCategoryGuid");
      final int _cursorIndexOfHighlightCategoryName = _cursor.getColumnIndexOrThrow("HighlightCategoryName");
      final int _cursorIndexOfSyncStatus = _cursor.getColumnIndexOrThrow("SyncStatus");
      final int _cursorIndexOfDisplaySequence = _cursor.getColumnIndexOrThrow("DisplaySequence");
      final int _cursorIndexOfIsSubscription = _cursor.getColumnIndexOrThrow("IsSubscription");
      final int _cursorIndexOfSubscriptionStatus = _cursor.getColumnIndexOrThrow("SubscriptionStatus");
      final int _cursorIndexOfSharingStatus = _cursor.getColumnIndexOrThrow("SharingStatus");
      final int _cursorIndexOfSharerName = _cursor.getColumnIndexOrThrow("SharerName");
      final int _cursorIndexOfSharerInitials = _cursor.getColumnIndexOrThrow("SharerInitials");
      final int _cursorIndexOfSubscriptionCode = _cursor.getColumnIndexOrThrow("SubscriptionCode");
      final int _cursorIndexOfSubscriberCount = _cursor.getColumnIndexOrThrow("SubscriberCount");
      final int _cursorIndexOfIsVisible = _cursor.getColumnIndexOrThrow("IsVisible");
      final int _cursorIndexOfColour = _cursor.getColumnIndexOrThrow("Colour");
      // The list is pre-sized from the cursor's row count so that adding rows does not trigger
      // regrowth.
      final List<HighlightCategory> _result = new ArrayList<HighlightCategory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HighlightCategory _item;
        _item = new HighlightCategory();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.highlightCategoryId = _cursor.getInt(_cursorIndexOfHighlightCategoryId);
        _item.highlightCategoryGuid = _cursor.getString(_cursorIndexOfHighlightCategoryGuid);
        _item.highlightCategoryName = _cursor.getString(_cursorIndexOfHighlightCategoryName);
        _item.syncStatus = com.lorvilin.books.app.android.data.db.BookTypeConverters.toSyncStatusType(_cursor.getInt(_cursorIndexOfSyncStatus));
        _item.displaySequence = _cursor.getInt(_cursorIndexOfDisplaySequence);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSubscription);
        _item.isSubscription = _tmp_1 != 0;
        _item.subscriptionStatus = com.lorvilin.books.app.android.data.db.BookTypeConverters.toSubscriptionStatus(_cursor.getInt(_cursorIndexOfSubscriptionStatus));
        _item.sharingStatus = com.lorvilin.books.app.android.data.db.BookTypeConverters.toSharingStatus(_cursor.getInt(_cursorIndexOfSharingStatus));
        _item.sharerName = _cursor.getString(_cursorIndexOfSharerName);
        _item.sharerInitials = _cursor.getString(_cursorIndexOfSharerInitials);
        _item.subscriptionCode = _cursor.getString(_cursorIndexOfSubscriptionCode);
        _item.subscriberCount = _cursor.getInt(_cursorIndexOfSubscriberCount);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsVisible);
        _item.isVisible = _tmp_2 != 0;
        _item.colour = _cursor.getString(_cursorIndexOfColour);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns LiveData holding every row whose SyncStatus is not 3; the query runs when the LiveData
   * is computed, not when this method is called.
   */
  @Override
  LiveData<List<HighlightCategory>> selectModified() {
    final String _sql = " SELECT * FROM   HighlightCategory WHERE  SyncStatus <> 3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // ComputableLiveData runs compute when the LiveData becomes active and again after each
    // invalidate, and publishes each new list to observers.
    return new ComputableLiveData<List<HighlightCategory>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<HighlightCategory> compute() {
        // The observer is created and registered on the first compute only, so repeated recomputes
        // do not stack up duplicate observers.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("HighlightCategory") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          // A weak observer does not keep this LiveData alive; once nothing else references it,
          // the registration can be dropped without an explicit removal.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The same compiled statement is queried on every recompute, so it is not released here;
        // only the cursor is closed after each run.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfHighlightCategoryId = _cursor.getColumnIndexOrThrow("HighlightCategoryId");
          final int _cursorIndexOfHighlightCategoryGuid = _cursor.getColumnIndexOrThrow("HighlightCategoryGuid");
          final int _cursorIndexOfHighlightCategoryName = _cursor.getColumnIndexOrThrow("HighlightCategoryName");
          final int _cursorIndexOfSyncStatus = _cursor.getColumnIndexOrThrow("SyncStatus");
          final int _cursorIndexOfDisplaySequence = _cursor.getColumnIndexOrThrow("DisplaySequence");
          final int _cursorIndexOfIsSubscription = _cursor.getColumnIndexOrThrow("IsSubscription");
          final int _cursorIndexOfSubscriptionStatus = _cursor.getColumnIndexOrThrow("SubscriptionStatus");
          final int _cursorIndexOfSharingStatus = _cursor.getColumnIndexOrThrow("SharingStatus");
          final int _cursorIndexOfSharerName = _cursor.getColumnIndexOrThrow("SharerName");
          final int _cursorIndexOfSharerInitials = _cursor.getColumnIndexOrThrow("SharerInitials");
          final int _cursorIndexOfSubscriptionCode = _cursor.getColumnIndexOrThrow("SubscriptionCode");
          final int _cursorIndexOfSubscriberCount = _cursor.getColumnIndexOrThrow("SubscriberCount");
          final int _cursorIndexOfIsVisible = _cursor.getColumnIndexOrThrow("IsVisible");
          final int _cursorIndexOfColour = _cursor.getColumnIndexOrThrow("Colour");
          final List<HighlightCategory> _result = new ArrayList<HighlightCategory>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final HighlightCategory _item;
            _item = new HighlightCategory();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.highlightCategoryId = _cursor.getInt(_cursorIndexOfHighlightCategoryId);
            _item.highlightCategoryGuid = _cursor.getString(_cursorIndexOfHighlightCategoryGuid);
            _item.highlightCategoryName = _cursor.getString(_cursorIndexOfHighlightCategoryName);
            _item.syncStatus = com.lorvilin.books.app.android.data.db.BookTypeConverters.toSyncStatusType(_cursor.getInt(_cursorIndexOfSyncStatus));
            _item.displaySequence = _cursor.getInt(_cursorIndexOfDisplaySequence);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSubscription);
            _item.isSubscription = _tmp != 0;
            _item.subscriptionStatus = com.lorvilin.books.app.android.data.db.BookTypeConverters.toSubscriptionStatus(_cursor.getInt(_cursorIndexOfSubscriptionStatus));
            _item.sharingStatus = com.lorvilin.books.app.android.data.db.BookTypeConverters.toSharingStatus(_cursor.getInt(_cursorIndexOfSharingStatus));
            _item.sharerName = _cursor.getString(_cursorIndexOfSharerName);
            _item.sharerInitials = _cursor.getString(_cursorIndexOfSharerInitials);
            _item.subscriptionCode = _cursor.getString(_cursorIndexOfSubscriptionCode);
            _item.subscriberCount = _cursor.getInt(_cursorIndexOfSubscriberCount);
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisible);
            _item.isVisible = _tmp_1 != 0;
            _item.colour = _cursor.getString(_cursorIndexOfColour);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The shared query object lives as long as the LiveData and is returned to the pool only
      // when that object is finalized by the garbage collector.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Same LiveData setup as selectModified, but it keeps rows whose SyncStatus is not 4, so any
   * change to the table re-emits the full filtered list.
   */
  @Override
  LiveData<List<HighlightCategory>> getAllCategories() {
    // Unlike getAll, this has no flag to include rows with SyncStatus 4.
    final String _sql = " SELECT * FROM   HighlightCategory WHERE  SyncStatus <> 4";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<HighlightCategory>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<HighlightCategory> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("HighlightCategory") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfHighlightCategoryId = _cursor.getColumnIndexOrThrow("HighlightCategoryId");
          final int _cursorIndexOfHighlightCategoryGuid = _cursor.getColumnIndexOrThrow("HighlightCategoryGuid");
          final int _cursorIndexOfHighlightCategoryName = _cursor.getColumnIndexOrThrow("HighlightCategoryName");
          final int _cursorIndexOfSyncStatus = _cursor.getColumnIndexOrThrow("SyncStatus");
          final int _cursorIndexOfDisplaySequence = _cursor.getColumnIndexOrThrow("DisplaySequence");
          final int _cursorIndexOfIsSubscription = _cursor.getColumnIndexOrThrow("IsSubscription");
          final int _cursorIndexOfSubscriptionStatus = _cursor.getColumnIndexOrThrow("SubscriptionStatus");
          final int _cursorIndexOfSharingStatus = _cursor.getColumnIndexOrThrow("SharingStatus");
          final int _cursorIndexOfSharerName = _cursor.getColumnIndexOrThrow("SharerName");
          final int _cursorIndexOfSharerInitials = _cursor.getColumnIndexOrThrow("SharerInitials");
          final int _cursorIndexOfSubscriptionCode = _cursor.getColumnIndexOrThrow("SubscriptionCode");
          final int _cursorIndexOfSubscriberCount = _cursor.getColumnIndexOrThrow("SubscriberCount");
          final int _cursorIndexOfIsVisible = _cursor.getColumnIndexOrThrow("IsVisible");
          final int _cursorIndexOfColour = _cursor.getColumnIndexOrThrow("Colour");
          final List<HighlightCategory> _result = new ArrayList<HighlightCategory>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final HighlightCategory _item;
            _item = new HighlightCategory();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.highlightCategoryId = _cursor.getInt(_cursorIndexOfHighlightCategoryId);
            _item.highlightCategoryGuid = _cursor.getString(_cursorIndexOfHighlightCategoryGuid);
            _item.highlightCategoryName = _cursor.getString(_cursorIndexOfHighlightCategoryName);
            _item.syncStatus = com.lorvilin.books.app.android.data.db.BookTypeConverters.toSyncStatusType(_cursor.getInt(_cursorIndexOfSyncStatus));
            _item.displaySequence = _cursor.getInt(_cursorIndexOfDisplaySequence);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSubscription);
            _item.isSubscription = _tmp != 0;
            _item.subscriptionStatus = com.lorvilin.books.app.android.data.db.BookTypeConverters.toSubscriptionStatus(_cursor.getInt(_cursorIndexOfSubscriptionStatus));
            _item.sharingStatus = com.lorvilin.books.app.android.data.db.BookTypeConverters.toSharingStatus(_cursor.getInt(_cursorIndexOfSharingStatus));
            _item.sharerName = _cursor.getString(_cursorIndexOfSharerName);
            _item.sharerInitials = _cursor.getString(_cursorIndexOfSharerInitials);
            _item.subscriptionCode = _cursor.getString(_cursorIndexOfSubscriptionCode);
            _item.subscriberCount = _cursor.getInt(_cursorIndexOfSubscriberCount);
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisible);
            _item.isVisible = _tmp_1 != 0;
            _item.colour = _cursor.getString(_cursorIndexOfColour);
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
   * Returns the largest DisplaySequence in the table, for example 9 for rows holding 2, 5 and 9.
   */
  @Override
  int selectMaxDisplaySequence() {
    // An aggregate without GROUP BY always yields one row; on an empty table that row holds NULL.
    final String _sql = "SELECT MAX(DisplaySequence) FROM HighlightCategory";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // For the empty-table NULL, Android's SQLite cursor getInt returns 0, so an empty table
      // reports 0 just as the else branch would.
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
}
