/*
 * Fronts HistoryDao for callers. Every write, including the book-wide delete and the age-based
 * pruning, is handed to the injected Executor and returns at once. selectByBook passes the DAO's
 * LiveData straight through. Background failures in insert, update, delete and deleteByBook are
 * caught and logged, so callers get neither a result nor an error back.
 */
package com.lorvilin.books.app.android.data.db;

import android.arch.lifecycle.LiveData;
import android.util.Log;

import com.lorvilin.books.app.android.data.db.entity.History;
import com.lorvilin.books.app.android.util.Constants;

import java.util.List;
import java.util.concurrent.Executor;

import javax.inject.Inject;

public class HistoryDataSource implements HistoryRepository {
	private final HistoryDao historyDao;
	private final Executor executor;

	@Inject
	public HistoryDataSource(HistoryDao dao, Executor executor)
	{
		this.historyDao = dao;
		this.executor = executor;
	}

	@Override
	public void insert(final History... histories) {
		executor.execute(() -> {
			try {
				// This runs on the executor's thread, not the caller's, so the rows may not exist
				// yet when insert returns.
				historyDao.insert(histories);
			} catch (Exception e) {
				Log.e("HistoryDataSource", "insert failed", e);
			}
		});
	}

	@Override
	public void update(final History... histories) {
		executor.execute(() -> {
			try {
				historyDao.update(histories);
			} catch (Exception e) {
				Log.e("HistoryDataSource", "update failed", e);
			}
		});
	}

	@Override
	public void delete(final History... histories) {
		executor.execute(() -> {
			try {
				historyDao.delete(histories);
			} catch (Exception e) {
				Log.e("HistoryDataSource", "delete failed", e);
			}
		});
	}

	@Override
	public LiveData<List<History>> selectByBook(int bookFileVersionId)
	{
		return historyDao.selectByBook(bookFileVersionId);
	}

	@Override
	public void deleteByBook(int bookFileVersionId) {
		executor.execute(() -> {
			try {
				historyDao.deleteByBook(bookFileVersionId);
			} catch (Exception e) {
				Log.e("HistoryDataSource", "deleteByBook failed", e);
			}
		});
	}

	@Override
	public void truncateHistory() {
		executor.execute(() -> {
			// 1000*3600*24*14 = 1,209,600,000 is computed in int and fits. At 25 days
			// (2,160,000,000) the product would exceed Integer.MAX_VALUE and wrap before it is widened.
			long twoWeeks = 1000 * 3600 * 24 * Constants.DAYS_TO_KEEP_NAVIGATION_HISTORY;
			// The cutoff is measured back from the current wall-clock time, in the milliseconds
			// the DAO compares dateTime against.
			long outsideWindowMillis = System.currentTimeMillis() - twoWeeks;
			historyDao.truncateHistory(outsideWindowMillis);
		});
	}

}
