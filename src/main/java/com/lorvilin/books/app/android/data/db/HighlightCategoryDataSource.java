package com.lorvilin.books.app.android.data.db;

import android.arch.lifecycle.LiveData;
import android.util.Log;

import com.lorvilin.books.app.android.data.db.entity.HighlightCategory;
import com.lorvilin.books.app.android.util.Enumerations;

import java.util.List;
import java.util.concurrent.Executor;

import javax.inject.Inject;

/**
 * HighlightCategoryDataSource acts as a mediator between the domain model and its data sources.
 *
 * In this app, the mediation is actually performed by HighlightCategoryDao.
 *
 * In this app, some of the methods in this class are simply wrapped in order to use the executor (having a background thread) whereas others not.
 */
public class HighlightCategoryDataSource implements HighlightCategoryRepository {
	final private HighlightCategoryDao highlightCategoryDao;
	final private Executor executor;

	@Inject
	public HighlightCategoryDataSource(HighlightCategoryDao dao, Executor executor)
	{
		this.highlightCategoryDao = dao;
		this.executor = executor;
	}

	/**
	 * Returns at once. The insert runs on the executor, and a failure is only logged, so the
	 * caller gets no ids and no error.
	 */
	public void insert(final HighlightCategory... category)
	{
		executor.execute(() -> {
			try {
				insertSync(category);
			} catch (Exception e) {
				Log.e("HighlightCategoryDS", "insert failed", e);
			}
		});
	}

	/**
	 * Every row is stamped New before insertion, overwriting whatever status the caller set.
	 */
	private void insertSync(final HighlightCategory... category)
	{
		for (HighlightCategory hc : category) {
			hc.syncStatus = Enumerations.SyncStatusType.New;
		}

		highlightCategoryDao.insert(category);
	}

	public void update(final HighlightCategory... category) {

		executor.execute(() -> {
			try {
				updateSync(category);
			} catch (Exception e) {
				Log.e("HighlightCategoryDS", "update failed", e);
			}
		});
	}

	/**
	 * A row still New stays New, so an unsynced category is still treated as new. Any other status
	 * becomes Modified.
	 */
	private void updateSync(final HighlightCategory... category)
	{
		for (HighlightCategory hc : category) {
			if (hc.syncStatus != Enumerations.SyncStatusType.New) {
				hc.syncStatus = Enumerations.SyncStatusType.Modified;
			}
		}
		highlightCategoryDao.update(category);
	}

	/**
	 * Unlike insert and update, this runs on the caller's thread and deletes outright, with no
	 * status change.
	 */
	public void delete(final HighlightCategory... category)
	{
		highlightCategoryDao.delete(category);
	}

	/**
	 * Runs synchronously on the caller's thread and matches the stored row by guid, not by id.
	 */
	public void upsert(HighlightCategory category) {
		HighlightCategory existingCategory = this.selectCategoryByGuid(category.highlightCategoryGuid);
		category.syncStatus = Enumerations.SyncStatusType.Unmodified;
		// The server sends no visibility: a new category shows, a known one keeps the local choice.
		category.isVisible = existingCategory == null || existingCategory.isVisible;
		if (existingCategory == null) {
			highlightCategoryDao.insert(category);
		} else {
			// The stored id is copied so the update addresses the existing row rather than
			// whatever id the incoming object carried.
			category.id = existingCategory.id;
			highlightCategoryDao.update(category);
		}
	}

	/*
	 * Operations for each highlight category object.
	 */

	public HighlightCategory selectCategoryByGuid(String catGuid) { return highlightCategoryDao.selectCategoryByGuid(catGuid); }
	public HighlightCategory selectDefaultCategory() { return highlightCategoryDao.selectDefaultCategory(); }
	@Override
	public List<HighlightCategory> getAll(boolean includeHidden)
	{
		return highlightCategoryDao.getAll(includeHidden);
	}

	public LiveData<List<HighlightCategory>> selectModified() { return highlightCategoryDao.selectModified(); }

	@Override
	public LiveData<List<HighlightCategory>> getAllCategories()
	{
		return highlightCategoryDao.getAllCategories();
	}

	public int selectMaxDisplaySequence() { return highlightCategoryDao.selectMaxDisplaySequence(); }
	/**
	 * Soft delete via markForDeletion, queued on the executor. Failures are only logged.
	 */
	public void safeDelete(final String guid)
	{
		executor.execute(() -> {
			try {
				highlightCategoryDao.markForDeletion(guid);
			} catch (Exception e) {
				Log.e("HighlightCategoryDS", "safeDelete failed", e);
			}
		});
	}
	/**
	 * Synchronous hard delete that skips the New/Deleted rules and the last-category guard of
	 * markForDeletion.
	 */
	public void deleteByGuid(final String guid)
	{
		highlightCategoryDao.deleteByGuid(guid);
	}

	/*
	 * Operations on the entire highlight category list (i.e. all categories).
	 */

	public void updateVisibilityForAll(final boolean isVisible) {
		executor.execute(() -> {
			try {
				highlightCategoryDao.updateVisibilityForAll(isVisible);
			} catch (Exception e) {
				Log.e("HighlightCategoryDS", "updateVisibilityForAll failed", e);
			}
		});
	}
	public void toggleVisibility(final String guid) {

		executor.execute(() -> {
			try {
				highlightCategoryDao.toggleVisibility(guid);
			} catch (Exception e) {
				Log.e("HighlightCategoryDS", "toggleVisibility failed", e);
			}
		});
	}
	/**
	 * Runs on the caller's thread, unlike the executor-wrapped writes.
	 */
	public void updateAfterSync() { highlightCategoryDao.updateAfterSync(); }

}
