/*
 * Stores and reads Annotation rows through Room's SQLite layer, implementing AnnotationDao against
 * the Annotation table and, for highlight views, an inner join with HighlightCategory. The
 * constructor builds an insertion adapter, a deletion adapter and an update adapter keyed by _id,
 * plus reusable statements for the narrower updates and deletes. Each write method acquires its
 * statement, binds arguments, runs it inside a database transaction and commits only if no
 * exception escaped. Edits keyed by AnnotationId move ClientSyncStatus through a CASE that keeps 1
 * and turns anything else into 2, updateStatusPostSync turns 1 and 2 into 3, and the bookmark and
 * highlight list queries skip status 4. One-shot reads return objects or null straight from a
 * cursor, while the LiveData reads keep their bound query and rerun it whenever the invalidation
 * tracker reports a change to the tables they read.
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
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.lorvilin.books.app.android.data.db.entity.Annotation;
import com.lorvilin.books.app.android.data.db.entity.BookmarkView;
import com.lorvilin.books.app.android.data.db.entity.HighlightView;
import com.lorvilin.books.app.android.util.Enumerations;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The suppression covers the raw EntityInsertionAdapter and EntityDeletionOrUpdateAdapter fields,
 * whose calls with Annotation values would otherwise warn as unchecked. The class extends
 * AnnotationDao and supplies its bodies, except two overrides that wrap the superclass's own
 * implementation in a transaction.
 */
@SuppressWarnings("unchecked")
public class AnnotationDao_Impl extends AnnotationDao {
  /**
   * The single database handle every method here uses for transactions, queries and
   * invalidation-tracker registration; all adapters and shared statements are bound to it in the
   * constructor.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole Annotation objects with INSERT OR REPLACE; only insert uses it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfAnnotation;

  /**
   * Deletes by _id alone, so the other fields of the passed Annotation are ignored; only delete
   * uses it.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAnnotation;

  /**
   * Overwrites all sixteen columns of the row whose _id matches the object's id; only update uses
   * it.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAnnotation;

  /**
   * This and the following SharedSQLiteStatement fields each hold one fixed SQL text; each method
   * acquires its statement before use and releases it in its finally block so the prepared
   * statement can be reused by the next call.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateNote;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCategory;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLocation;

  private final SharedSQLiteStatement __preparedStmtOfClearNote;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByCategory;

  /**
   * Used by deleteSyncDeleted, the only statement here that removes rows by status value rather
   * than by a key.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteSyncDeleted;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStatusPostSync;

  private final SharedSQLiteStatement __preparedStmtOfUpdateClientSyncStatus;

  /**
   * Only stores the database and builds the adapter and statement objects; no SQL runs here,
   * because each object supplies its text through createQuery when it is first acquired.
   */
  public AnnotationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAnnotation = new EntityInsertionAdapter<Annotation>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an Annotation whose id is 0 inserts without
        // an explicit _id and the database picks one, while a nonzero id targets that key. OR
        // REPLACE means a row clashing on a unique constraint is deleted and the new one takes its
        // place instead of the insert failing.
        return "INSERT OR REPLACE INTO `Annotation`(`_id`,`AnnotationId`,`AnnotationType`,`BookFileVersionId`,`Location`,`TextSnippet`,`Note`,`SectionTitle`,`SectionIndex`,`PageNumber`,`ClientModifiedDateTime`,`IsConflict`,`HighlightCategoryId`,`HighlightCategoryGuid`,`ClientSyncStatus`,`SyncStatus`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Annotation value) {
        // Parameter positions must match the column list in createQuery exactly: 1 is _id, 2
        // AnnotationId, and so on through 16 SyncStatus.
        stmt.bindLong(1, value.id);
        // Each nullable string field is bound as SQL NULL when null, since bindString does not
        // accept a null value; the same check repeats for every String column below.
        if (value.annotationId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.annotationId);
        }
        // The enum is stored as an integer via BookTypeConverters; readers turn it back with
        // toAnnotationType, and the list queries compare the column against the literals 1 and 2,
        // so the converter's output and those literals have to agree.
        stmt.bindLong(3, com.lorvilin.books.app.android.data.db.BookTypeConverters.fromAnnotationType(value.type));
        stmt.bindLong(4, value.bookFileVersionId);
        if (value.location == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.location);
        }
        if (value.textSnippet == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.textSnippet);
        }
        if (value.note == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.note);
        }
        if (value.sectionTitle == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.sectionTitle);
        }
        // sectionIndex and bookFileVersionId are bound without a null check, straight as integers.
        stmt.bindLong(9, value.sectionIndex);
        if (value.pageNumber == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.pageNumber);
        }
        if (value.clientModifiedDateTime == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.clientModifiedDateTime);
        }
        final int _tmp;
        // SQLite has no boolean type, so isConflict is stored as 1 or 0; the readers rebuild it as
        // true for any nonzero value.
        _tmp = value.isConflict ? 1 : 0;
        stmt.bindLong(12, _tmp);
        stmt.bindLong(13, value.highlightCategoryId);
        if (value.highlightCategoryGuid == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.highlightCategoryGuid);
        }
        // Both sync-status columns go through the same converter, so the numeric codes the
        // statements below compare against (1, 2, 3, 4) are whatever fromSyncStatusType produces.
        stmt.bindLong(15, com.lorvilin.books.app.android.data.db.BookTypeConverters.fromSyncStatusType(value.clientSyncStatus));
        stmt.bindLong(16, com.lorvilin.books.app.android.data.db.BookTypeConverters.fromSyncStatusType(value.syncStatus));
      }
    };
    this.__deletionAdapterOfAnnotation = new EntityDeletionOrUpdateAdapter<Annotation>(__db) {
      @Override
      public String createQuery() {
        // Only _id identifies the row, so an object whose id matches no row deletes nothing and
        // adds 0 to the returned count.
        return "DELETE FROM `Annotation` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Annotation value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfAnnotation = new EntityDeletionOrUpdateAdapter<Annotation>(__db) {
      @Override
      public String createQuery() {
        // Every column, including _id itself, is reassigned from the object; OR ABORT makes a
        // constraint violation, such as the new values clashing with another row's unique key,
        // stop this statement with an error rather than replace rows.
        return "UPDATE OR ABORT `Annotation` SET `_id` = ?,`AnnotationId` = ?,`AnnotationType` = ?,`BookFileVersionId` = ?,`Location` = ?,`TextSnippet` = ?,`Note` = ?,`SectionTitle` = ?,`SectionIndex` = ?,`PageNumber` = ?,`ClientModifiedDateTime` = ?,`IsConflict` = ?,`HighlightCategoryId` = ?,`HighlightCategoryGuid` = ?,`ClientSyncStatus` = ?,`SyncStatus` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Annotation value) {
        // Parameters 1 to 16 are bound exactly as in the insertion adapter; the extra parameter 17
        // feeds the WHERE clause.
        stmt.bindLong(1, value.id);
        if (value.annotationId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.annotationId);
        }
        stmt.bindLong(3, com.lorvilin.books.app.android.data.db.BookTypeConverters.fromAnnotationType(value.type));
        stmt.bindLong(4, value.bookFileVersionId);
        if (value.location == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.location);
        }
        if (value.textSnippet == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.textSnippet);
        }
        if (value.note == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.note);
        }
        if (value.sectionTitle == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.sectionTitle);
        }
        stmt.bindLong(9, value.sectionIndex);
        if (value.pageNumber == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.pageNumber);
        }
        if (value.clientModifiedDateTime == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.clientModifiedDateTime);
        }
        final int _tmp;
        _tmp = value.isConflict ? 1 : 0;
        stmt.bindLong(12, _tmp);
        stmt.bindLong(13, value.highlightCategoryId);
        if (value.highlightCategoryGuid == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.highlightCategoryGuid);
        }
        stmt.bindLong(15, com.lorvilin.books.app.android.data.db.BookTypeConverters.fromSyncStatusType(value.clientSyncStatus));
        stmt.bindLong(16, com.lorvilin.books.app.android.data.db.BookTypeConverters.fromSyncStatusType(value.syncStatus));
        // The same id is used in the SET and in the WHERE, so the key never changes through
        // update; a missing row yields 0 affected rows rather than an insert.
        stmt.bindLong(17, value.id);
      }
    };
    this.__preparedStmtOfUpdateNote = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The CASE keeps a ClientSyncStatus of 1 as 1 and sets every other value to 2: a row at 3
        // becomes 2, one at 4 also becomes 2, and a NULL status becomes 2 because NULL = 1 is not
        // true. ClientModifiedDateTime comes from the caller, not from the database clock.
        final String _query = "UPDATE Annotation SET    Note = ?,        ClientModifiedDateTime = ?,        ClientSyncStatus = CASE WHEN ClientSyncStatus = 1 THEN 1 ELSE 2 END WHERE  AnnotationId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCategory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Changes only the category GUID, not HighlightCategoryId, with the same status rule and
        // caller-supplied timestamp as updateNote.
        final String _query = "UPDATE Annotation SET    HighlightCategoryGuid = ?,        ClientModifiedDateTime = ?,        ClientSyncStatus = CASE WHEN ClientSyncStatus = 1 THEN 1 ELSE 2 END WHERE  AnnotationId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLocation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rewrites Location, PageNumber and TextSnippet together in one statement, so the three
        // position fields change atomically; status follows the same rule of 1 stays 1, anything
        // else becomes 2.
        final String _query = "UPDATE Annotation SET    Location = ?,        PageNumber = ?,        TextSnippet = ?,        ClientModifiedDateTime = ?,        ClientSyncStatus = CASE WHEN ClientSyncStatus = 1 THEN 1 ELSE 2 END WHERE  AnnotationId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearNote = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Stores an empty string rather than NULL in Note, so code testing for a missing note has
        // to treat '' and NULL alike; status and timestamp change as in updateNote.
        final String _query = "UPDATE Annotation SET    Note = '',       ClientModifiedDateTime = ?,        ClientSyncStatus = CASE WHEN ClientSyncStatus = 1 THEN 1 ELSE 2 END WHERE  AnnotationId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on AnnotationId, unlike the deletion adapter which matches on _id, and removes
        // the row outright with no status change.
        final String _query = "DELETE FROM Annotation WHERE AnnotationId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByCategory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every annotation tagged with the given category GUID in one statement, across
        // all book versions.
        final String _query = "DELETE FROM Annotation WHERE HighlightCategoryGuid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSyncDeleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A row goes if either status column holds 4; one match is enough, whichever column set
        // it.
        final String _query = "DELETE FROM Annotation WHERE ClientSyncStatus = 4 OR SyncStatus = 4";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatusPostSync = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Moves rows at 1 or 2 to 3 and leaves 3, 4 and NULL untouched; for example statuses 1, 2,
        // 4 become 3, 3, 4. selectModified and selectModifiedSync exclude status 3 afterwards.
        final String _query = "UPDATE Annotation SET ClientSyncStatus = 3 WHERE ClientSyncStatus IN (1, 2)";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateClientSyncStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets ClientSyncStatus to exactly the given value, without the CASE rule the edit
        // statements apply.
        final String _query = "UPDATE Annotation SET ClientSyncStatus = ? WHERE AnnotationId = ?";
        return _query;
      }
    };
  }

  @Override
  long[] insert(final Annotation... arg0) {
    // beginTransaction, then setTransactionSuccessful only after the work returns, then
    // endTransaction in finally: an exception skips the success mark, so endTransaction rolls back
    // and none of the inserts persist. Every write method in this class follows the same shape.
    __db.beginTransaction();
    try {
      // One row id per passed Annotation, in argument order; an empty varargs call returns an
      // empty array.
      long[] _result = __insertionAdapterOfAnnotation.insertAndReturnIdsArray(arg0);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  int delete(final Annotation... arg0) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple binds and runs the DELETE once per object and sums the affected-row counts,
      // so the total counts only objects whose _id existed.
      _total += __deletionAdapterOfAnnotation.handleMultiple(arg0);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  int update(final Annotation... arg0) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // Sum of rows changed across all objects; an object whose _id no longer exists adds 0.
      _total += __updateAdapterOfAnnotation.handleMultiple(arg0);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void updateAfterSync() {
    __db.beginTransaction();
    try {
      // Runs the superclass's implementation inside this transaction, so the database writes it
      // makes on this thread commit together, or are all rolled back if it throws.
      super.updateAfterSync();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void markForDeletion(final String annotationId) {
    __db.beginTransaction();
    try {
      // Same wrapping as updateAfterSync: the superclass's steps for this annotation succeed or
      // fail as one unit.
      super.markForDeletion(annotationId);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void updateNote(final String annotationId, final String note,
      final String modifiedDateTime) {
    // The shared statement is acquired before the transaction opens and released in finally after
    // endTransaction, so it is returned for reuse even when binding or execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNote.acquire();
    __db.beginTransaction();
    try {
      // _argIndex follows the order of the placeholders in the SQL: Note, then
      // ClientModifiedDateTime, then AnnotationId.
      int _argIndex = 1;
      if (note == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, note);
      }
      _argIndex = 2;
      if (modifiedDateTime == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, modifiedDateTime);
      }
      _argIndex = 3;
      // A null annotationId binds NULL, and AnnotationId = NULL is never true in SQL, so the
      // update touches no rows rather than failing.
      if (annotationId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, annotationId);
      }
      // The affected-row count is not returned, so callers cannot tell from this method whether
      // the AnnotationId existed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateNote.release(_stmt);
    }
  }

  @Override
  void updateCategory(final String annotationId, final String guid,
      final String modifiedDateTime) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCategory.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null guid stores NULL as the category GUID; such a row then drops out of every query
      // here that inner-joins HighlightCategory on that column.
      if (guid == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, guid);
      }
      _argIndex = 2;
      if (modifiedDateTime == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, modifiedDateTime);
      }
      _argIndex = 3;
      if (annotationId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, annotationId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCategory.release(_stmt);
    }
  }

  @Override
  void updateLocation(final String annotationId, final String location,
      final String pageNumber, final String textSnippet, final String modifiedDateTime) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLocation.acquire();
    __db.beginTransaction();
    try {
      // Binding order is Location, PageNumber, TextSnippet, ClientModifiedDateTime, then the
      // AnnotationId key at position 5.
      int _argIndex = 1;
      if (location == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, location);
      }
      _argIndex = 2;
      if (pageNumber == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, pageNumber);
      }
      _argIndex = 3;
      if (textSnippet == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, textSnippet);
      }
      _argIndex = 4;
      if (modifiedDateTime == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, modifiedDateTime);
      }
      _argIndex = 5;
      if (annotationId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, annotationId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLocation.release(_stmt);
    }
  }

  @Override
  void clearNote(final String annotationId, final String modifiedDateTime) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearNote.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Only two parameters exist because the note value is the literal '' in the SQL: the
      // timestamp at 1 and the key at 2.
      if (modifiedDateTime == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, modifiedDateTime);
      }
      _argIndex = 2;
      if (annotationId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, annotationId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearNote.release(_stmt);
    }
  }

  @Override
  void deleteById(final String annotationId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null id binds NULL, which equals no AnnotationId, so nothing is deleted.
      if (annotationId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, annotationId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  void deleteByCategory(final String guid) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByCategory.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null guid deletes nothing, because HighlightCategoryGuid = NULL is never true; rows with
      // no category cannot be removed through this method.
      if (guid == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, guid);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByCategory.release(_stmt);
    }
  }

  @Override
  void deleteSyncDeleted() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSyncDeleted.acquire();
    __db.beginTransaction();
    try {
      // No parameters to bind; the statement deletes every row at status 4 in either column
      // regardless of BookFileVersionId.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSyncDeleted.release(_stmt);
    }
  }

  @Override
  void updateStatusPostSync() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatusPostSync.acquire();
    __db.beginTransaction();
    try {
      // Runs over the whole table at once, not per book or per annotation.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStatusPostSync.release(_stmt);
    }
  }

  @Override
  void updateClientSyncStatus(final String annotationId, final Enumerations.SyncStatusType syncStatus) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateClientSyncStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The enum goes through the same converter used when writing whole objects, so the stored
      // code matches what insert and update would write for that value.
      _stmt.bindLong(_argIndex, com.lorvilin.books.app.android.data.db.BookTypeConverters.fromSyncStatusType(syncStatus));
      _argIndex = 2;
      if (annotationId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, annotationId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateClientSyncStatus.release(_stmt);
    }
  }

  @Override
  Annotation selectById(final String annotationId) {
    // A one-shot read on the calling thread; it runs outside any transaction and returns a
    // snapshot, not a live result.
    final String _sql = " SELECT * FROM Annotation WHERE AnnotationId = ?";
    // RoomSQLiteQuery objects are pooled; acquire takes one sized for one argument, and the
    // release in finally returns it, so it must not be kept beyond this method.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (annotationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, annotationId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before reading values; getColumnIndexOrThrow
      // throws IllegalArgumentException if a column is absent, so a renamed column fails here
      // instead of yielding wrong data.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfAnnotationId = _cursor.getColumnIndexOrThrow("AnnotationId");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("AnnotationType");
      final int _cursorIndexOfBookFileVersionId = _cursor.getColumnIndexOrThrow("BookFileVersionId");
      final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("Location");
      final int _cursorIndexOfTextSnippet = _cursor.getColumnIndexOrThrow("TextSnippet");
      final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("Note");
      final int _cursorIndexOfSectionTitle = _cursor.getColumnIndexOrThrow("SectionTitle");
      final int _cursorIndexOfSectionIndex = _cursor.getColumnIndexOrThrow("SectionIndex");
      final int _cursorIndexOfPageNumber = _cursor.getColumnIndexOrThrow("PageNumber");
      final int _cursorIndexOfClientModifiedDateTime = _cursor.getColumnIndexOrThrow("ClientModifiedDateTime");
      final int _cursorIndexOfIsConflict = _cursor.getColumnIndexOrThrow("IsConflict");
      final int _cursorIndexOfHighlightCategoryId = _cursor.getColumnIndexOrThrow("HighlightCategoryId");
      final int _cursorIndexOfHighlightCategoryGuid = _cursor.getColumnIndexOrThrow("HighlightCategoryGuid");
      final int _cursorIndexOfClientSyncStatus = _cursor.getColumnIndexOrThrow("ClientSyncStatus");
      final int _cursorIndexOfSyncStatus = _cursor.getColumnIndexOrThrow("SyncStatus");
      final Annotation _result;
      // Only the first row is read; if several rows shared an AnnotationId the rest would be
      // ignored.
      if(_cursor.moveToFirst()) {
        _result = new Annotation();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.annotationId = _cursor.getString(_cursorIndexOfAnnotationId);
        // Numeric codes turn back into enums through the converters' to- methods, the inverse of
        // the binds in the adapters.
        _result.type = com.lorvilin.books.app.android.data.db.BookTypeConverters.toAnnotationType(_cursor.getInt(_cursorIndexOfType));
        _result.bookFileVersionId = _cursor.getInt(_cursorIndexOfBookFileVersionId);
        _result.location = _cursor.getString(_cursorIndexOfLocation);
        _result.textSnippet = _cursor.getString(_cursorIndexOfTextSnippet);
        _result.note = _cursor.getString(_cursorIndexOfNote);
        _result.sectionTitle = _cursor.getString(_cursorIndexOfSectionTitle);
        _result.sectionIndex = _cursor.getInt(_cursorIndexOfSectionIndex);
        _result.pageNumber = _cursor.getString(_cursorIndexOfPageNumber);
        _result.clientModifiedDateTime = _cursor.getString(_cursorIndexOfClientModifiedDateTime);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsConflict);
        _result.isConflict = _tmp != 0;
        _result.highlightCategoryId = _cursor.getInt(_cursorIndexOfHighlightCategoryId);
        _result.highlightCategoryGuid = _cursor.getString(_cursorIndexOfHighlightCategoryGuid);
        _result.clientSyncStatus = com.lorvilin.books.app.android.data.db.BookTypeConverters.toSyncStatusType(_cursor.getInt(_cursorIndexOfClientSyncStatus));
        _result.syncStatus = com.lorvilin.books.app.android.data.db.BookTypeConverters.toSyncStatusType(_cursor.getInt(_cursorIndexOfSyncStatus));
      } else {
        // No row for the key yields null rather than an empty object, so callers must null-check.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, on both the success and the
      // exception path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  LiveData<List<Annotation>> selectModified() {
    // <> 3 excludes status 3 and, because NULL <> 3 is not true, also excludes rows whose
    // ClientSyncStatus is NULL; rows at 1, 2 and 4 are included.
    final String _sql = " SELECT * FROM Annotation WHERE ClientSyncStatus <> 3";
    // This pooled query is not released when the method returns: the LiveData keeps it, with its
    // bindings, for every recomputation, and only finalize gives it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // ComputableLiveData calls compute off the main thread when the LiveData becomes active and
    // again after each invalidate; getLiveData exposes the latest result.
    return new ComputableLiveData<List<Annotation>>() {
      // Held in a field so the weakly registered observer stays reachable for as long as this
      // LiveData source is.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Annotation> compute() {
        // The observer is created and registered on the first compute only, so building the
        // LiveData touches no database state until something observes it.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("Annotation") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Any change to the Annotation table triggers a full requery; the tables argument is
              // not inspected.
              invalidate();
            }
          };
          // The tracker keeps only a weak reference, so the _observer field is what keeps this
          // subscription alive; once this object is unreachable the subscription can go with it.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Each recomputation reruns the same bound query and builds a fresh list rather than
        // patching the previous one.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfAnnotationId = _cursor.getColumnIndexOrThrow("AnnotationId");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("AnnotationType");
          final int _cursorIndexOfBookFileVersionId = _cursor.getColumnIndexOrThrow("BookFileVersionId");
          final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("Location");
          final int _cursorIndexOfTextSnippet = _cursor.getColumnIndexOrThrow("TextSnippet");
          final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("Note");
          final int _cursorIndexOfSectionTitle = _cursor.getColumnIndexOrThrow("SectionTitle");
          final int _cursorIndexOfSectionIndex = _cursor.getColumnIndexOrThrow("SectionIndex");
          final int _cursorIndexOfPageNumber = _cursor.getColumnIndexOrThrow("PageNumber");
          final int _cursorIndexOfClientModifiedDateTime = _cursor.getColumnIndexOrThrow("ClientModifiedDateTime");
          final int _cursorIndexOfIsConflict = _cursor.getColumnIndexOrThrow("IsConflict");
          final int _cursorIndexOfHighlightCategoryId = _cursor.getColumnIndexOrThrow("HighlightCategoryId");
          final int _cursorIndexOfHighlightCategoryGuid = _cursor.getColumnIndexOrThrow("HighlightCategoryGuid");
          final int _cursorIndexOfClientSyncStatus = _cursor.getColumnIndexOrThrow("ClientSyncStatus");
          final int _cursorIndexOfSyncStatus = _cursor.getColumnIndexOrThrow("SyncStatus");
          // getCount sizes the list up front; an empty result gives an empty list, never null.
          final List<Annotation> _result = new ArrayList<Annotation>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Annotation _item;
            _item = new Annotation();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.annotationId = _cursor.getString(_cursorIndexOfAnnotationId);
            _item.type = com.lorvilin.books.app.android.data.db.BookTypeConverters.toAnnotationType(_cursor.getInt(_cursorIndexOfType));
            _item.bookFileVersionId = _cursor.getInt(_cursorIndexOfBookFileVersionId);
            _item.location = _cursor.getString(_cursorIndexOfLocation);
            _item.textSnippet = _cursor.getString(_cursorIndexOfTextSnippet);
            _item.note = _cursor.getString(_cursorIndexOfNote);
            _item.sectionTitle = _cursor.getString(_cursorIndexOfSectionTitle);
            _item.sectionIndex = _cursor.getInt(_cursorIndexOfSectionIndex);
            _item.pageNumber = _cursor.getString(_cursorIndexOfPageNumber);
            _item.clientModifiedDateTime = _cursor.getString(_cursorIndexOfClientModifiedDateTime);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsConflict);
            _item.isConflict = _tmp != 0;
            _item.highlightCategoryId = _cursor.getInt(_cursorIndexOfHighlightCategoryId);
            _item.highlightCategoryGuid = _cursor.getString(_cursorIndexOfHighlightCategoryGuid);
            _item.clientSyncStatus = com.lorvilin.books.app.android.data.db.BookTypeConverters.toSyncStatusType(_cursor.getInt(_cursorIndexOfClientSyncStatus));
            _item.syncStatus = com.lorvilin.books.app.android.data.db.BookTypeConverters.toSyncStatusType(_cursor.getInt(_cursorIndexOfSyncStatus));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement held since creation is returned to the pool only here, when the garbage
        // collector finalizes this object.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  List<Annotation> selectModifiedSync() {
    // Same filter as selectModified, but evaluated once on the calling thread and returned as a
    // plain list with no change tracking.
    final String _sql = " SELECT * FROM Annotation WHERE ClientSyncStatus <> 3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfAnnotationId = _cursor.getColumnIndexOrThrow("AnnotationId");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("AnnotationType");
      final int _cursorIndexOfBookFileVersionId = _cursor.getColumnIndexOrThrow("BookFileVersionId");
      final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("Location");
      final int _cursorIndexOfTextSnippet = _cursor.getColumnIndexOrThrow("TextSnippet");
      final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("Note");
      final int _cursorIndexOfSectionTitle = _cursor.getColumnIndexOrThrow("SectionTitle");
      final int _cursorIndexOfSectionIndex = _cursor.getColumnIndexOrThrow("SectionIndex");
      final int _cursorIndexOfPageNumber = _cursor.getColumnIndexOrThrow("PageNumber");
      final int _cursorIndexOfClientModifiedDateTime = _cursor.getColumnIndexOrThrow("ClientModifiedDateTime");
      final int _cursorIndexOfIsConflict = _cursor.getColumnIndexOrThrow("IsConflict");
      final int _cursorIndexOfHighlightCategoryId = _cursor.getColumnIndexOrThrow("HighlightCategoryId");
      final int _cursorIndexOfHighlightCategoryGuid = _cursor.getColumnIndexOrThrow("HighlightCategoryGuid");
      final int _cursorIndexOfClientSyncStatus = _cursor.getColumnIndexOrThrow("ClientSyncStatus");
      final int _cursorIndexOfSyncStatus = _cursor.getColumnIndexOrThrow("SyncStatus");
      final List<Annotation> _result = new ArrayList<Annotation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Annotation _item;
        _item = new Annotation();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.annotationId = _cursor.getString(_cursorIndexOfAnnotationId);
        _item.type = com.lorvilin.books.app.android.data.db.BookTypeConverters.toAnnotationType(_cursor.getInt(_cursorIndexOfType));
        _item.bookFileVersionId = _cursor.getInt(_cursorIndexOfBookFileVersionId);
        _item.location = _cursor.getString(_cursorIndexOfLocation);
        _item.textSnippet = _cursor.getString(_cursorIndexOfTextSnippet);
        _item.note = _cursor.getString(_cursorIndexOfNote);
        _item.sectionTitle = _cursor.getString(_cursorIndexOfSectionTitle);
        _item.sectionIndex = _cursor.getInt(_cursorIndexOfSectionIndex);
        _item.pageNumber = _cursor.getString(_cursorIndexOfPageNumber);
        _item.clientModifiedDateTime = _cursor.getString(_cursorIndexOfClientModifiedDateTime);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsConflict);
        _item.isConflict = _tmp != 0;
        _item.highlightCategoryId = _cursor.getInt(_cursorIndexOfHighlightCategoryId);
        _item.highlightCategoryGuid = _cursor.getString(_cursorIndexOfHighlightCategoryGuid);
        _item.clientSyncStatus = com.lorvilin.books.app.android.data.db.BookTypeConverters.toSyncStatusType(_cursor.getInt(_cursorIndexOfClientSyncStatus));
        _item.syncStatus = com.lorvilin.books.app.android.data.db.BookTypeConverters.toSyncStatusType(_cursor.getInt(_cursorIndexOfSyncStatus));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  HighlightView selectAnnotationView(final String annotationId) {
    // The inner join keeps only annotations whose HighlightCategoryGuid matches a
    // HighlightCategory row, and the CASE maps a NULL SectionTitle to an empty string. Unlike the
    // list queries there is no AnnotationType or ClientSyncStatus filter here.
    final String _sql = " SELECT a.AnnotationId,        a.Note,        a.TextSnippet,        a.HighlightCategoryGuid,        a.Location,        a.PageNumber,        a.SectionIndex,        CASE WHEN a.SectionTitle IS NOT NULL THEN a.SectionTitle ELSE '' END AS SectionTitle,        hc.HighlightCategoryName ,       hc.IsSubscription ,       hc.IsVisible,        hc.Colour,        hc.SharerInitials FROM   Annotation a INNER JOIN HighlightCategory hc on a.HighlightCategoryGuid = hc.HighlightCategoryGuid WHERE  a.AnnotationId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (annotationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, annotationId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAnnotationId = _cursor.getColumnIndexOrThrow("AnnotationId");
      final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("Note");
      final int _cursorIndexOfTextSnippet = _cursor.getColumnIndexOrThrow("TextSnippet");
      final int _cursorIndexOfHighlightCategoryGuid = _cursor.getColumnIndexOrThrow("HighlightCategoryGuid");
      final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("Location");
      final int _cursorIndexOfPageNumber = _cursor.getColumnIndexOrThrow("PageNumber");
      final int _cursorIndexOfSectionIndex = _cursor.getColumnIndexOrThrow("SectionIndex");
      final int _cursorIndexOfSectionTitle = _cursor.getColumnIndexOrThrow("SectionTitle");
      final int _cursorIndexOfHighlightCategoryName = _cursor.getColumnIndexOrThrow("HighlightCategoryName");
      final int _cursorIndexOfIsSubscription = _cursor.getColumnIndexOrThrow("IsSubscription");
      final int _cursorIndexOfIsVisible = _cursor.getColumnIndexOrThrow("IsVisible");
      final int _cursorIndexOfColour = _cursor.getColumnIndexOrThrow("Colour");
      final int _cursorIndexOfSharerInitials = _cursor.getColumnIndexOrThrow("SharerInitials");
      final HighlightView _result;
      // Null when the id is unknown, and also when the annotation exists but its category GUID is
      // NULL or has no category row, because the join drops it.
      if(_cursor.moveToFirst()) {
        _result = new HighlightView();
        _result.annotationId = _cursor.getString(_cursorIndexOfAnnotationId);
        _result.note = _cursor.getString(_cursorIndexOfNote);
        _result.textSnippet = _cursor.getString(_cursorIndexOfTextSnippet);
        _result.highlightCategoryGuid = _cursor.getString(_cursorIndexOfHighlightCategoryGuid);
        _result.location = _cursor.getString(_cursorIndexOfLocation);
        _result.pageNumber = _cursor.getString(_cursorIndexOfPageNumber);
        _result.sectionIndex = _cursor.getInt(_cursorIndexOfSectionIndex);
        _result.sectionTitle = _cursor.getString(_cursorIndexOfSectionTitle);
        _result.highlightCategoryName = _cursor.getString(_cursorIndexOfHighlightCategoryName);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSubscription);
        // IsSubscription and IsVisible are read as integers and treated as true for any nonzero
        // value.
        _result.isSubscription = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisible);
        _result.isVisible = _tmp_1 != 0;
        _result.colour = _cursor.getString(_cursorIndexOfColour);
        _result.sharerInitials = _cursor.getString(_cursorIndexOfSharerInitials);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  LiveData<List<BookmarkView>> selectBookmarksByPageSet(final int bookFileVersionId,
      final String[] pageNumbers) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The SQL is assembled at call time because the IN list needs one placeholder per page number;
    // the page values still go in as bound parameters, never spliced into the text.
    _stringBuilder.append("SELECT    AnnotationId,    Location,    PageNumber,    SectionIndex,    CASE WHEN SectionTitle IS NOT NULL THEN SectionTitle ELSE '' END AS SectionTitle,    TextSnippet FROM   Annotation WHERE  BookFileVersionId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND    PageNumber IN (");
    final int _inputSize = pageNumbers.length;
    // appendPlaceholders writes the given count of comma-separated question marks: for pageNumbers
    // "12" and "13" the clause reads PageNumber IN (?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // AnnotationType 1 separates these rows from the type 2 rows the highlight queries return; IS
    // NULL is spelled out because NULL <> 4 alone would drop rows whose status is NULL.
    _stringBuilder.append(") AND    AnnotationType = 1 AND    (ClientSyncStatus IS NULL OR ClientSyncStatus <> 4) ORDER BY PageNumber, Location");
    final String _sql = _stringBuilder.toString();
    // Continuing the example, two page numbers give 1 + 2 = 3 arguments: the book version at 1,
    // then the pages at 2 and 3. A null array has already thrown NullPointerException at
    // pageNumbers.length.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookFileVersionId);
    _argIndex = 2;
    // Binds each page in array order starting at position 2; a null element binds NULL, which
    // matches no PageNumber in the IN list.
    for (String _item : pageNumbers) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    return new ComputableLiveData<List<BookmarkView>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<BookmarkView> compute() {
        if (_observer == null) {
          // Watches only Annotation, since this query reads no other table.
          _observer = new InvalidationTracker.Observer("Annotation") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfAnnotationId = _cursor.getColumnIndexOrThrow("AnnotationId");
          final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("Location");
          final int _cursorIndexOfPageNumber = _cursor.getColumnIndexOrThrow("PageNumber");
          final int _cursorIndexOfSectionIndex = _cursor.getColumnIndexOrThrow("SectionIndex");
          final int _cursorIndexOfSectionTitle = _cursor.getColumnIndexOrThrow("SectionTitle");
          final int _cursorIndexOfTextSnippet = _cursor.getColumnIndexOrThrow("TextSnippet");
          final List<BookmarkView> _result = new ArrayList<BookmarkView>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BookmarkView _item_1;
            _item_1 = new BookmarkView();
            _item_1.annotationId = _cursor.getString(_cursorIndexOfAnnotationId);
            _item_1.location = _cursor.getString(_cursorIndexOfLocation);
            _item_1.pageNumber = _cursor.getString(_cursorIndexOfPageNumber);
            _item_1.sectionIndex = _cursor.getInt(_cursorIndexOfSectionIndex);
            _item_1.sectionTitle = _cursor.getString(_cursorIndexOfSectionTitle);
            _item_1.textSnippet = _cursor.getString(_cursorIndexOfTextSnippet);
            _result.add(_item_1);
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

  @Override
  LiveData<List<HighlightView>> selectHighlightsByPageSet(final int bookFileVersionId,
      final String[] pageNumbers) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Same join and columns as selectAnnotationView, narrowed to one book version and a set of
    // pages; annotations with no matching category row are left out.
    _stringBuilder.append("SELECT a.AnnotationId,        a.Note,        a.TextSnippet,        a.HighlightCategoryGuid,        a.Location,        a.PageNumber,        a.SectionIndex,        CASE WHEN a.SectionTitle IS NOT NULL THEN a.SectionTitle ELSE '' END AS SectionTitle,        hc.HighlightCategoryName ,       hc.IsSubscription ,       hc.IsVisible,        hc.Colour,        hc.SharerInitials FROM   Annotation a INNER JOIN HighlightCategory hc on a.HighlightCategoryGuid = hc.HighlightCategoryGuid WHERE  a.BookFileVersionId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND    a.PageNumber IN (");
    final int _inputSize = pageNumbers.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Type 2 rows only, hiding status 4 while keeping NULL status, ordered by page and then
    // location.
    _stringBuilder.append(") AND    a.AnnotationType = 2 AND    (a.ClientSyncStatus IS NULL OR a.ClientSyncStatus <> 4) ORDER BY a.PageNumber, a.Location");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookFileVersionId);
    _argIndex = 2;
    for (String _item : pageNumbers) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    return new ComputableLiveData<List<HighlightView>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<HighlightView> compute() {
        if (_observer == null) {
          // Watches both joined tables, so a change to a category row also refreshes the list, not
          // only edits to annotations.
          _observer = new InvalidationTracker.Observer("Annotation", "HighlightCategory") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfAnnotationId = _cursor.getColumnIndexOrThrow("AnnotationId");
          final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("Note");
          final int _cursorIndexOfTextSnippet = _cursor.getColumnIndexOrThrow("TextSnippet");
          final int _cursorIndexOfHighlightCategoryGuid = _cursor.getColumnIndexOrThrow("HighlightCategoryGuid");
          final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("Location");
          final int _cursorIndexOfPageNumber = _cursor.getColumnIndexOrThrow("PageNumber");
          final int _cursorIndexOfSectionIndex = _cursor.getColumnIndexOrThrow("SectionIndex");
          final int _cursorIndexOfSectionTitle = _cursor.getColumnIndexOrThrow("SectionTitle");
          final int _cursorIndexOfHighlightCategoryName = _cursor.getColumnIndexOrThrow("HighlightCategoryName");
          final int _cursorIndexOfIsSubscription = _cursor.getColumnIndexOrThrow("IsSubscription");
          final int _cursorIndexOfIsVisible = _cursor.getColumnIndexOrThrow("IsVisible");
          final int _cursorIndexOfColour = _cursor.getColumnIndexOrThrow("Colour");
          final int _cursorIndexOfSharerInitials = _cursor.getColumnIndexOrThrow("SharerInitials");
          final List<HighlightView> _result = new ArrayList<HighlightView>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final HighlightView _item_1;
            _item_1 = new HighlightView();
            _item_1.annotationId = _cursor.getString(_cursorIndexOfAnnotationId);
            _item_1.note = _cursor.getString(_cursorIndexOfNote);
            _item_1.textSnippet = _cursor.getString(_cursorIndexOfTextSnippet);
            _item_1.highlightCategoryGuid = _cursor.getString(_cursorIndexOfHighlightCategoryGuid);
            _item_1.location = _cursor.getString(_cursorIndexOfLocation);
            _item_1.pageNumber = _cursor.getString(_cursorIndexOfPageNumber);
            _item_1.sectionIndex = _cursor.getInt(_cursorIndexOfSectionIndex);
            _item_1.sectionTitle = _cursor.getString(_cursorIndexOfSectionTitle);
            _item_1.highlightCategoryName = _cursor.getString(_cursorIndexOfHighlightCategoryName);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSubscription);
            _item_1.isSubscription = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisible);
            _item_1.isVisible = _tmp_1 != 0;
            _item_1.colour = _cursor.getString(_cursorIndexOfColour);
            _item_1.sharerInitials = _cursor.getString(_cursorIndexOfSharerInitials);
            _result.add(_item_1);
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

  @Override
  LiveData<List<BookmarkView>> selectBookmarksBySection(final int bookFileVersionId,
      final int sectionIndex) {
    // Fixed SQL with two parameters: the same type 1 and status filters as
    // selectBookmarksByPageSet, but selecting one section instead of a set of pages.
    final String _sql = "SELECT    AnnotationId,    Location,    PageNumber,    SectionIndex,    CASE WHEN SectionTitle IS NOT NULL THEN SectionTitle ELSE '' END AS SectionTitle,    TextSnippet FROM   Annotation WHERE  BookFileVersionId = ? AND    SectionIndex = ? AND    AnnotationType = 1 AND    (ClientSyncStatus IS NULL OR ClientSyncStatus <> 4) ORDER BY PageNumber, Location";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookFileVersionId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, sectionIndex);
    return new ComputableLiveData<List<BookmarkView>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<BookmarkView> compute() {
        if (_observer == null) {
          // Only Annotation is read, so only that table's changes trigger a requery.
          _observer = new InvalidationTracker.Observer("Annotation") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfAnnotationId = _cursor.getColumnIndexOrThrow("AnnotationId");
          final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("Location");
          final int _cursorIndexOfPageNumber = _cursor.getColumnIndexOrThrow("PageNumber");
          final int _cursorIndexOfSectionIndex = _cursor.getColumnIndexOrThrow("SectionIndex");
          final int _cursorIndexOfSectionTitle = _cursor.getColumnIndexOrThrow("SectionTitle");
          final int _cursorIndexOfTextSnippet = _cursor.getColumnIndexOrThrow("TextSnippet");
          final List<BookmarkView> _result = new ArrayList<BookmarkView>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BookmarkView _item;
            _item = new BookmarkView();
            _item.annotationId = _cursor.getString(_cursorIndexOfAnnotationId);
            _item.location = _cursor.getString(_cursorIndexOfLocation);
            _item.pageNumber = _cursor.getString(_cursorIndexOfPageNumber);
            _item.sectionIndex = _cursor.getInt(_cursorIndexOfSectionIndex);
            _item.sectionTitle = _cursor.getString(_cursorIndexOfSectionTitle);
            _item.textSnippet = _cursor.getString(_cursorIndexOfTextSnippet);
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

  @Override
  LiveData<List<HighlightView>> selectHighlightsBySection(final int bookFileVersionId,
      final int sectionIndex) {
    // Highlights of one section, joined to HighlightCategory, with the same type and status
    // filters and ordering as the page-set variant.
    final String _sql = "SELECT a.AnnotationId,        a.Note,        a.TextSnippet,        a.HighlightCategoryGuid,        a.Location,        a.PageNumber,        a.SectionIndex,        CASE WHEN a.SectionTitle IS NOT NULL THEN a.SectionTitle ELSE '' END AS SectionTitle,        hc.HighlightCategoryName ,       hc.IsSubscription ,       hc.IsVisible,        hc.Colour,        hc.SharerInitials FROM   Annotation a INNER JOIN HighlightCategory hc on a.HighlightCategoryGuid = hc.HighlightCategoryGuid WHERE  a.BookFileVersionId = ? AND    a.SectionIndex = ? AND    a.AnnotationType = 2 AND    (a.ClientSyncStatus IS NULL OR a.ClientSyncStatus <> 4) ORDER BY a.PageNumber, a.Location";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookFileVersionId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, sectionIndex);
    return new ComputableLiveData<List<HighlightView>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<HighlightView> compute() {
        if (_observer == null) {
          // Both tables of the join are watched, as in selectHighlightsByPageSet.
          _observer = new InvalidationTracker.Observer("Annotation", "HighlightCategory") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfAnnotationId = _cursor.getColumnIndexOrThrow("AnnotationId");
          final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("Note");
          final int _cursorIndexOfTextSnippet = _cursor.getColumnIndexOrThrow("TextSnippet");
          final int _cursorIndexOfHighlightCategoryGuid = _cursor.getColumnIndexOrThrow("HighlightCategoryGuid");
          final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("Location");
          final int _cursorIndexOfPageNumber = _cursor.getColumnIndexOrThrow("PageNumber");
          final int _cursorIndexOfSectionIndex = _cursor.getColumnIndexOrThrow("SectionIndex");
          final int _cursorIndexOfSectionTitle = _cursor.getColumnIndexOrThrow("SectionTitle");
          final int _cursorIndexOfHighlightCategoryName = _cursor.getColumnIndexOrThrow("HighlightCategoryName");
          final int _cursorIndexOfIsSubscription = _cursor.getColumnIndexOrThrow("IsSubscription");
          final int _cursorIndexOfIsVisible = _cursor.getColumnIndexOrThrow("IsVisible");
          final int _cursorIndexOfColour = _cursor.getColumnIndexOrThrow("Colour");
          final int _cursorIndexOfSharerInitials = _cursor.getColumnIndexOrThrow("SharerInitials");
          final List<HighlightView> _result = new ArrayList<HighlightView>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final HighlightView _item;
            _item = new HighlightView();
            _item.annotationId = _cursor.getString(_cursorIndexOfAnnotationId);
            _item.note = _cursor.getString(_cursorIndexOfNote);
            _item.textSnippet = _cursor.getString(_cursorIndexOfTextSnippet);
            _item.highlightCategoryGuid = _cursor.getString(_cursorIndexOfHighlightCategoryGuid);
            _item.location = _cursor.getString(_cursorIndexOfLocation);
            _item.pageNumber = _cursor.getString(_cursorIndexOfPageNumber);
            _item.sectionIndex = _cursor.getInt(_cursorIndexOfSectionIndex);
            _item.sectionTitle = _cursor.getString(_cursorIndexOfSectionTitle);
            _item.highlightCategoryName = _cursor.getString(_cursorIndexOfHighlightCategoryName);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSubscription);
            _item.isSubscription = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisible);
            _item.isVisible = _tmp_1 != 0;
            _item.colour = _cursor.getString(_cursorIndexOfColour);
            _item.sharerInitials = _cursor.getString(_cursorIndexOfSharerInitials);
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

  @Override
  LiveData<List<BookmarkView>> selectBookmarks(final int bookFileVersionId) {
    // All type 1 rows of a book version with no page or section restriction, ordered by section,
    // then page, then location.
    final String _sql = "SELECT    AnnotationId,    Location,    PageNumber,    SectionIndex,    CASE WHEN SectionTitle IS NOT NULL THEN SectionTitle ELSE '' END AS SectionTitle,    TextSnippet FROM   Annotation WHERE  BookFileVersionId = ? AND    AnnotationType = 1 AND    (ClientSyncStatus IS NULL OR ClientSyncStatus <> 4) ORDER BY SectionIndex, PageNumber, Location";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookFileVersionId);
    return new ComputableLiveData<List<BookmarkView>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<BookmarkView> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("Annotation") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfAnnotationId = _cursor.getColumnIndexOrThrow("AnnotationId");
          final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("Location");
          final int _cursorIndexOfPageNumber = _cursor.getColumnIndexOrThrow("PageNumber");
          final int _cursorIndexOfSectionIndex = _cursor.getColumnIndexOrThrow("SectionIndex");
          final int _cursorIndexOfSectionTitle = _cursor.getColumnIndexOrThrow("SectionTitle");
          final int _cursorIndexOfTextSnippet = _cursor.getColumnIndexOrThrow("TextSnippet");
          final List<BookmarkView> _result = new ArrayList<BookmarkView>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BookmarkView _item;
            _item = new BookmarkView();
            _item.annotationId = _cursor.getString(_cursorIndexOfAnnotationId);
            _item.location = _cursor.getString(_cursorIndexOfLocation);
            _item.pageNumber = _cursor.getString(_cursorIndexOfPageNumber);
            _item.sectionIndex = _cursor.getInt(_cursorIndexOfSectionIndex);
            _item.sectionTitle = _cursor.getString(_cursorIndexOfSectionTitle);
            _item.textSnippet = _cursor.getString(_cursorIndexOfTextSnippet);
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

  @Override
  LiveData<List<HighlightView>> selectHighlights(final int bookFileVersionId,
      final int sectionIndex, final String highlightCategoryGuid) {
    // Each optional filter is written as (? = -1 OR ...) or (? IS NULL OR ...), so one statement
    // serves filtered and unfiltered calls: sectionIndex -1 returns every section and a null
    // highlightCategoryGuid returns every category. For example sectionIndex 3 with a null guid
    // returns all type 2 rows of section 3 for that version.
    final String _sql = "SELECT a.AnnotationId,        a.Note,        a.TextSnippet,        a.HighlightCategoryGuid,        a.Location,        a.PageNumber,        a.SectionIndex,        CASE WHEN a.SectionTitle IS NOT NULL THEN a.SectionTitle ELSE '' END AS SectionTitle,        hc.HighlightCategoryName ,       hc.IsSubscription ,       hc.IsVisible,        hc.Colour,        hc.SharerInitials FROM   Annotation a INNER JOIN HighlightCategory hc on a.HighlightCategoryGuid = hc.HighlightCategoryGuid WHERE  a.BookFileVersionId = ? AND    a.AnnotationType = 2 AND    (? = -1 OR a.SectionIndex = ?) AND    (? IS NULL OR a.HighlightCategoryGuid = ?) AND    (a.ClientSyncStatus IS NULL OR a.ClientSyncStatus <> 4) ORDER BY a.SectionIndex, a.PageNumber, a.Location";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookFileVersionId);
    _argIndex = 2;
    // sectionIndex is bound twice, at 2 for the -1 test and at 3 for the comparison, because each
    // ? is a separate parameter.
    _statement.bindLong(_argIndex, sectionIndex);
    _argIndex = 3;
    _statement.bindLong(_argIndex, sectionIndex);
    _argIndex = 4;
    // The GUID is likewise bound twice, at 4 for the IS NULL test and at 5 for the equality.
    if (highlightCategoryGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, highlightCategoryGuid);
    }
    _argIndex = 5;
    if (highlightCategoryGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, highlightCategoryGuid);
    }
    return new ComputableLiveData<List<HighlightView>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<HighlightView> compute() {
        if (_observer == null) {
          // Watches both joined tables, so the list refreshes when either annotations or
          // categories change.
          _observer = new InvalidationTracker.Observer("Annotation", "HighlightCategory") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfAnnotationId = _cursor.getColumnIndexOrThrow("AnnotationId");
          final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("Note");
          final int _cursorIndexOfTextSnippet = _cursor.getColumnIndexOrThrow("TextSnippet");
          final int _cursorIndexOfHighlightCategoryGuid = _cursor.getColumnIndexOrThrow("HighlightCategoryGuid");
          final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("Location");
          final int _cursorIndexOfPageNumber = _cursor.getColumnIndexOrThrow("PageNumber");
          final int _cursorIndexOfSectionIndex = _cursor.getColumnIndexOrThrow("SectionIndex");
          final int _cursorIndexOfSectionTitle = _cursor.getColumnIndexOrThrow("SectionTitle");
          final int _cursorIndexOfHighlightCategoryName = _cursor.getColumnIndexOrThrow("HighlightCategoryName");
          final int _cursorIndexOfIsSubscription = _cursor.getColumnIndexOrThrow("IsSubscription");
          final int _cursorIndexOfIsVisible = _cursor.getColumnIndexOrThrow("IsVisible");
          final int _cursorIndexOfColour = _cursor.getColumnIndexOrThrow("Colour");
          final int _cursorIndexOfSharerInitials = _cursor.getColumnIndexOrThrow("SharerInitials");
          final List<HighlightView> _result = new ArrayList<HighlightView>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final HighlightView _item;
            _item = new HighlightView();
            _item.annotationId = _cursor.getString(_cursorIndexOfAnnotationId);
            _item.note = _cursor.getString(_cursorIndexOfNote);
            _item.textSnippet = _cursor.getString(_cursorIndexOfTextSnippet);
            _item.highlightCategoryGuid = _cursor.getString(_cursorIndexOfHighlightCategoryGuid);
            _item.location = _cursor.getString(_cursorIndexOfLocation);
            _item.pageNumber = _cursor.getString(_cursorIndexOfPageNumber);
            _item.sectionIndex = _cursor.getInt(_cursorIndexOfSectionIndex);
            _item.sectionTitle = _cursor.getString(_cursorIndexOfSectionTitle);
            _item.highlightCategoryName = _cursor.getString(_cursorIndexOfHighlightCategoryName);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSubscription);
            _item.isSubscription = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisible);
            _item.isVisible = _tmp_1 != 0;
            _item.colour = _cursor.getString(_cursorIndexOfColour);
            _item.sharerInitials = _cursor.getString(_cursorIndexOfSharerInitials);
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

  @Override
  List<HighlightView> searchNoteText(final int bookFileVersionId, final String searchText) {
    // A substring match on the lowercased note: '%' || ? || '%' wraps the search text, so "tea"
    // matches a note "Green Tea" once LOWER makes it "green tea". Any % or _ in the search text
    // act as LIKE wildcards because nothing escapes them. Results are ordered by note text and
    // include every type and status, provided the category join succeeds.
    final String _sql = "SELECT a.AnnotationId,        a.Note,        a.TextSnippet,        a.HighlightCategoryGuid,        a.Location,        a.PageNumber,        a.SectionIndex,        CASE WHEN a.SectionTitle IS NOT NULL THEN a.SectionTitle ELSE '' END AS SectionTitle,        hc.HighlightCategoryName ,       hc.IsSubscription ,       hc.IsVisible,        hc.Colour,        hc.SharerInitials FROM   Annotation a INNER JOIN HighlightCategory hc on a.HighlightCategoryGuid = hc.HighlightCategoryGuid WHERE  a.BookFileVersionId = ?    AND LOWER(a.Note) LIKE '%' || ? || '%' ORDER BY a.Note";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookFileVersionId);
    _argIndex = 2;
    if (searchText == null) {
      _statement.bindNull(_argIndex);
    } else {
      // A null searchText makes the concatenated pattern NULL, so LIKE matches nothing and the
      // list comes back empty.
      _statement.bindString(_argIndex, searchText);
    }
    // Synchronous, unlike the LiveData queries: the result is a snapshot that does not update when
    // the table changes.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAnnotationId = _cursor.getColumnIndexOrThrow("AnnotationId");
      final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("Note");
      final int _cursorIndexOfTextSnippet = _cursor.getColumnIndexOrThrow("TextSnippet");
      final int _cursorIndexOfHighlightCategoryGuid = _cursor.getColumnIndexOrThrow("HighlightCategoryGuid");
      final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("Location");
      final int _cursorIndexOfPageNumber = _cursor.getColumnIndexOrThrow("PageNumber");
      final int _cursorIndexOfSectionIndex = _cursor.getColumnIndexOrThrow("SectionIndex");
      final int _cursorIndexOfSectionTitle = _cursor.getColumnIndexOrThrow("SectionTitle");
      final int _cursorIndexOfHighlightCategoryName = _cursor.getColumnIndexOrThrow("HighlightCategoryName");
      final int _cursorIndexOfIsSubscription = _cursor.getColumnIndexOrThrow("IsSubscription");
      final int _cursorIndexOfIsVisible = _cursor.getColumnIndexOrThrow("IsVisible");
      final int _cursorIndexOfColour = _cursor.getColumnIndexOrThrow("Colour");
      final int _cursorIndexOfSharerInitials = _cursor.getColumnIndexOrThrow("SharerInitials");
      final List<HighlightView> _result = new ArrayList<HighlightView>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HighlightView _item;
        _item = new HighlightView();
        _item.annotationId = _cursor.getString(_cursorIndexOfAnnotationId);
        _item.note = _cursor.getString(_cursorIndexOfNote);
        _item.textSnippet = _cursor.getString(_cursorIndexOfTextSnippet);
        _item.highlightCategoryGuid = _cursor.getString(_cursorIndexOfHighlightCategoryGuid);
        _item.location = _cursor.getString(_cursorIndexOfLocation);
        _item.pageNumber = _cursor.getString(_cursorIndexOfPageNumber);
        _item.sectionIndex = _cursor.getInt(_cursorIndexOfSectionIndex);
        _item.sectionTitle = _cursor.getString(_cursorIndexOfSectionTitle);
        _item.highlightCategoryName = _cursor.getString(_cursorIndexOfHighlightCategoryName);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSubscription);
        _item.isSubscription = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisible);
        _item.isVisible = _tmp_1 != 0;
        _item.colour = _cursor.getString(_cursorIndexOfColour);
        _item.sharerInitials = _cursor.getString(_cursorIndexOfSharerInitials);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  Enumerations.SyncStatusType selectClientSyncStatus(final String annotationId) {
    // Only one column is selected, so the value is read by position 0 rather than by name.
    final String _sql = "SELECT ClientSyncStatus FROM Annotation WHERE AnnotationId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (annotationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, annotationId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final Enumerations.SyncStatusType _result;
      if(_cursor.moveToFirst()) {
        _result = com.lorvilin.books.app.android.data.db.BookTypeConverters.toSyncStatusType(_cursor.getInt(0));
      } else {
        // No row with this AnnotationId gives null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
