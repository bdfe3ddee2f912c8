/*
 * Adds to DataRepository a per-book LiveData query, a per-book delete and pruning of old History
 * entries.
 */
package com.lorvilin.books.app.android.data.db;

import android.arch.lifecycle.LiveData;

import com.lorvilin.books.app.android.data.db.entity.History;

import java.util.List;

public interface HistoryRepository extends DataRepository<History> {
	LiveData<List<History>> selectByBook(int bookFileVersionId);

	void deleteByBook(int bookFileVersionId);

	void truncateHistory();

}
