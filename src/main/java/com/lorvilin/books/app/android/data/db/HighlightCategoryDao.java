package com.lorvilin.books.app.android.data.db;

import android.arch.lifecycle.LiveData;

import com.lorvilin.books.app.android.data.db.entity.HighlightCategory;
import com.lorvilin.books.app.android.util.Enumerations;

import java.util.List;

public abstract class HighlightCategoryDao {

	// SELECTIONS

	abstract LiveData<List<HighlightCategory>> getAllCategories();

	abstract List<HighlightCategory> getAll(boolean includeHidden);

	abstract LiveData<List<HighlightCategory>> selectModified();

	abstract int selectMaxDisplaySequence();

	abstract HighlightCategory selectCategoryByGuid(String guid);

	abstract HighlightCategory selectDefaultCategory();

	// INSERTIONS

	abstract long[] insert(HighlightCategory... highlightCategory);

	// UPDATES

	abstract int update(HighlightCategory... category);

	/*package*/ abstract void toggleVisibility(String guid);

	/*package*/ abstract void updateVisibilityForAll(boolean isVisible);

	// DELETIONS

	abstract int delete(HighlightCategory... category);

	/*package*/ abstract void deleteByGuid(String guid);

	/**
	 * Perform a soft-delete of a category.
	 *
	 * A category that is still `New` is deleted outright. Otherwise this method sets its sync status to `Deleted`.
	 * In either case, if it is the last category in the database, it is not deleted.
	 *
	 * @param guid of the category to delete.
	 */
	// Note that once there is only a single category left is in the database, that category cannot be deleted or hidden.
	/*package*/ void markForDeletion(String guid) {
		// The guid must name an existing category, because the result is used without a null
		// check.
		HighlightCategory cat = this.selectCategoryByGuid(guid);
		// With includeHidden false, only visible categories are counted. At a count of 1 or
		// less the call does nothing.
		if (this.getAll(false).size() <= 1) {
			return;
		}
		// A New row has never been synced, so there is no Deleted status to report and the row is
		// removed outright.
		if (cat.syncStatus == Enumerations.SyncStatusType.New) {
			deleteByGuid(guid);
		} else {
			cat.syncStatus = Enumerations.SyncStatusType.Deleted;
			update(cat);
		}
	}
	/*package*/ abstract void deleteSyncDeleted();
	/*package*/ abstract void updateStatusPostSync();

	// Removes soft-deleted categories, then resets the sync status of the rest.
	void updateAfterSync() {
		// Runs first so rows marked Deleted are removed before the status reset touches them. The
		// two calls are separate statements.
		deleteSyncDeleted();
		updateStatusPostSync();
	}

}
