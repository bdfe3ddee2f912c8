/*
 * Implements HistoryDao on a Room database. Batch writes go through Room entity adapters and the
 * two bulk deletes through shared prepared statements. Each write runs in its own transaction,
 * which commits only if setTransactionSuccessful is reached before endTransaction. selectByBook
 * returns LiveData that reruns its query whenever Room's invalidation tracker reports a change to
 * the History table. The column order in the insert and update statements is the order the bind
 * methods follow, so a new column means changing both together.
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

import com.lorvilin.books.app.android.data.db.entity.History;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class HistoryDao_Impl implements HistoryDao {
	private final RoomDatabase __db;

	private final EntityInsertionAdapter __insertionAdapterOfHistory;

	private final EntityDeletionOrUpdateAdapter __deletionAdapterOfHistory;

	private final EntityDeletionOrUpdateAdapter __updateAdapterOfHistory;

	/**
	 * Shared statements are borrowed with acquire() and must be handed back with release(); see
	 * deleteByBook.
	 */
	private final SharedSQLiteStatement __preparedStmtOfDeleteByBook;

	private final SharedSQLiteStatement __preparedStmtOfTruncateHistory;

	public HistoryDao_Impl(RoomDatabase __db) {
		this.__db = __db;
		this.__insertionAdapterOfHistory = new EntityInsertionAdapter<History>(__db) {
			@Override
			public String createQuery() {
				// nullif(?, 0) turns an id of 0 into NULL, so a History whose id is still 0 is
				// stored without an explicit key instead of as row 0; OR REPLACE makes a row whose
				// key or unique value already exists be replaced instead of failing.
				return "INSERT OR REPLACE INTO `History`(`_id`,`BookFileVersionId`,`cfi`,`idref`,`contentCFI`,`spineIndex`,`pageIndex`,`pageNumber`,`SectionTitle`,`dateTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, History value) {
				// Parameter indexes follow the column list in createQuery: 1 is _id and 10 is
				// dateTime.
				stmt.bindLong(1, value.id);
				stmt.bindLong(2, value.bookFileVersionId);
				// Each nullable string is bound with bindNull when it is absent, because
				// bindString does not take null.
				if (value.cfi == null) {
					stmt.bindNull(3);
				} else {
					stmt.bindString(3, value.cfi);
				}
				if (value.idref == null) {
					stmt.bindNull(4);
				} else {
					stmt.bindString(4, value.idref);
				}
				if (value.contentCFI == null) {
					stmt.bindNull(5);
				} else {
					stmt.bindString(5, value.contentCFI);
				}
				if (value.spineIndex == null) {
					stmt.bindNull(6);
				} else {
					stmt.bindString(6, value.spineIndex);
				}
				if (value.pageIndex == null) {
					stmt.bindNull(7);
				} else {
					stmt.bindString(7, value.pageIndex);
				}
				if (value.pageNumber == null) {
					stmt.bindNull(8);
				} else {
					stmt.bindString(8, value.pageNumber);
				}
				if (value.sectionTitle == null) {
					stmt.bindNull(9);
				} else {
					stmt.bindString(9, value.sectionTitle);
				}
				if (value.dateTime == null) {
					stmt.bindNull(10);
				} else {
					stmt.bindString(10, value.dateTime);
				}
			}
		};
		this.__deletionAdapterOfHistory = new EntityDeletionOrUpdateAdapter<History>(__db) {
			@Override
			public String createQuery() {
				return "DELETE FROM `History` WHERE `_id` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, History value) {
				stmt.bindLong(1, value.id);
			}
		};
		this.__updateAdapterOfHistory = new EntityDeletionOrUpdateAdapter<History>(__db) {
			@Override
			public String createQuery() {
				// OR ABORT makes a constraint violation fail the statement with an exception;
				// update() then ends its transaction without marking success, so the whole batch
				// is rolled back.
				return "UPDATE OR ABORT `History` SET `_id` = ?,`BookFileVersionId` = ?,`cfi` = ?,`idref` = ?,`contentCFI` = ?,`spineIndex` = ?,`pageIndex` = ?,`pageNumber` = ?,`SectionTitle` = ?,`dateTime` = ? WHERE `_id` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, History value) {
				stmt.bindLong(1, value.id);
				stmt.bindLong(2, value.bookFileVersionId);
				if (value.cfi == null) {
					stmt.bindNull(3);
				} else {
					stmt.bindString(3, value.cfi);
				}
				if (value.idref == null) {
					stmt.bindNull(4);
				} else {
					stmt.bindString(4, value.idref);
				}
				if (value.contentCFI == null) {
					stmt.bindNull(5);
				} else {
					stmt.bindString(5, value.contentCFI);
				}
				if (value.spineIndex == null) {
					stmt.bindNull(6);
				} else {
					stmt.bindString(6, value.spineIndex);
				}
				if (value.pageIndex == null) {
					stmt.bindNull(7);
				} else {
					stmt.bindString(7, value.pageIndex);
				}
				if (value.pageNumber == null) {
					stmt.bindNull(8);
				} else {
					stmt.bindString(8, value.pageNumber);
				}
				if (value.sectionTitle == null) {
					stmt.bindNull(9);
				} else {
					stmt.bindString(9, value.sectionTitle);
				}
				if (value.dateTime == null) {
					stmt.bindNull(10);
				} else {
					stmt.bindString(10, value.dateTime);
				}
				// The eleventh parameter is the WHERE key, the same id bound to _id at 1, so an
				// update never changes the key itself.
				stmt.bindLong(11, value.id);
			}
		};
		this.__preparedStmtOfDeleteByBook = new SharedSQLiteStatement(__db) {
			@Override
			public String createQuery() {
				return "DELETE FROM History WHERE BookFileVersionId = ?";
			}
		};
		this.__preparedStmtOfTruncateHistory = new SharedSQLiteStatement(__db) {
			@Override
			public String createQuery() {
				return " DELETE FROM History WHERE dateTime < ?";
			}
		};
	}

	@Override
	public long[] insert(History... histories) {
		__db.beginTransaction();
		try {
			// Ids come back in argument order, one per entity.
			long[] _result = __insertionAdapterOfHistory.insertAndReturnIdsArray(histories);
			// Marking success before endTransaction is what commits; if the adapter throws, this
			// line is skipped and the finally block rolls the batch back.
			__db.setTransactionSuccessful();
			return _result;
		} finally {
			__db.endTransaction();
		}
	}

	@Override
	public int delete(History... histories) {
		int _total = 0;
		__db.beginTransaction();
		try {
			// handleMultiple sums the rows each DELETE affected, so an entity with no matching _id
			// adds 0; deleting two entities of which only one exists returns 1.
			_total += __deletionAdapterOfHistory.handleMultiple(histories);
			__db.setTransactionSuccessful();
			return _total;
		} finally {
			__db.endTransaction();
		}
	}

	@Override
	public int update(History... histories) {
		int _total = 0;
		__db.beginTransaction();
		try {
			// Counts rows actually updated; an entity whose id has no row adds 0.
			_total += __updateAdapterOfHistory.handleMultiple(histories);
			__db.setTransactionSuccessful();
			return _total;
		} finally {
			__db.endTransaction();
		}
	}

	@Override
	public void deleteByBook(int bookId) {
		// The shared statement is borrowed before the transaction and released in finally after
		// endTransaction, so it is returned even when execution throws.
		final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByBook.acquire();
		__db.beginTransaction();
		try {
			int _argIndex = 1;
			// The bookId argument is matched against the BookFileVersionId column.
			_stmt.bindLong(_argIndex, bookId);
			_stmt.executeUpdateDelete();
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
			__preparedStmtOfDeleteByBook.release(_stmt);
		}
	}

	@Override
	public void truncateHistory(long outsideWindowMillis) {
		final SupportSQLiteStatement _stmt = __preparedStmtOfTruncateHistory.acquire();
		__db.beginTransaction();
		try {
			int _argIndex = 1;
			// Rows whose dateTime is below this millisecond cutoff are removed.
			_stmt.bindLong(_argIndex, outsideWindowMillis);
			_stmt.executeUpdateDelete();
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
			__preparedStmtOfTruncateHistory.release(_stmt);
		}
	}

	@Override
	public LiveData<List<History>> selectByBook(int bookId) {
		final String _sql = "SELECT * FROM History WHERE BookFileVersionId = ?";
		// Acquires a pooled query with room for one argument; it is bound once here and reused for
		// every recomputation.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, bookId);
		return new ComputableLiveData<List<History>>() {
			private InvalidationTracker.Observer _observer;

			@Override
			protected List<History> compute() {
				// The table observer is registered lazily on the first compute and only once; it
				// is added as a weak observer, so it does not keep this LiveData alive.
				if (_observer == null) {
					_observer = new InvalidationTracker.Observer("History") {
						@Override
						public void onInvalidated(Set<String> tables) {
							// invalidate() marks the result stale, so compute() runs again and
							// posts a fresh list to observers.
							invalidate();
						}
					};
					__db.getInvalidationTracker().addWeakObserver(_observer);
				}
				final Cursor _cursor = __db.query(_statement);
				try {
					// getColumnIndexOrThrow throws if the result lacks any of these columns, so a
					// missing column fails here instead of being read at a wrong index.
					final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
					final int _cursorIndexOfBookFileVersionId = _cursor.getColumnIndexOrThrow("BookFileVersionId");
					final int _cursorIndexOfCfi = _cursor.getColumnIndexOrThrow("cfi");
					final int _cursorIndexOfIdref = _cursor.getColumnIndexOrThrow("idref");
					final int _cursorIndexOfContentCFI = _cursor.getColumnIndexOrThrow("contentCFI");
					final int _cursorIndexOfSpineIndex = _cursor.getColumnIndexOrThrow("spineIndex");
					final int _cursorIndexOfPageIndex = _cursor.getColumnIndexOrThrow("pageIndex");
					final int _cursorIndexOfPageNumber = _cursor.getColumnIndexOrThrow("pageNumber");
					final int _cursorIndexOfSectionTitle = _cursor.getColumnIndexOrThrow("SectionTitle");
					final int _cursorIndexOfDateTime = _cursor.getColumnIndexOrThrow("dateTime");
					// The list is sized from the row count; no matching rows gives an empty list,
					// never null.
					final List<History> _result = new ArrayList<History>(_cursor.getCount());
					while (_cursor.moveToNext()) {
						final History _item;
						_item = new History();
						_item.id = _cursor.getInt(_cursorIndexOfId);
						_item.bookFileVersionId = _cursor.getInt(_cursorIndexOfBookFileVersionId);
						_item.cfi = _cursor.getString(_cursorIndexOfCfi);
						_item.idref = _cursor.getString(_cursorIndexOfIdref);
						_item.contentCFI = _cursor.getString(_cursorIndexOfContentCFI);
						_item.spineIndex = _cursor.getString(_cursorIndexOfSpineIndex);
						_item.pageIndex = _cursor.getString(_cursorIndexOfPageIndex);
						_item.pageNumber = _cursor.getString(_cursorIndexOfPageNumber);
						_item.sectionTitle = _cursor.getString(_cursorIndexOfSectionTitle);
						_item.dateTime = _cursor.getString(_cursorIndexOfDateTime);
						_result.add(_item);
					}
					return _result;
				} finally {
					// Closing in finally frees the cursor even if mapping a row throws.
					_cursor.close();
				}
			}

			@Override
			protected void finalize() {
				// The pooled query is returned only when this object is finalized, so it stays
				// bound for the whole life of the LiveData.
				_statement.release();
			}
		}.getLiveData();
	}
}
