/*
 * Declares the operations on History rows: observe or delete all rows for a book id, batch insert,
 * update and delete, and removal of rows older than a cutoff.
 */
package com.lorvilin.books.app.android.data.db;

import android.arch.lifecycle.LiveData;

import com.lorvilin.books.app.android.data.db.entity.History;

import java.util.List;

public interface HistoryDao {
	LiveData<List<History>> selectByBook(int bookId);

	void deleteByBook(int bookId);

	long[] insert(History... histories);

	int delete(History... histories);

	void truncateHistory(long outsideWindowMillis);

	int update(History... histories);
}
