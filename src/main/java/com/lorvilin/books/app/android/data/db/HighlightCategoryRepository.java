/*
 * Declares the highlight category store beyond what DataRepository provides, in two groups:
 * lookups and changes for one category, and operations over all categories.
 * HighlightCategoryDataSource implements it.
 */
package com.lorvilin.books.app.android.data.db;

import android.arch.lifecycle.LiveData;

import com.lorvilin.books.app.android.data.db.entity.HighlightCategory;

import java.util.List;

public interface HighlightCategoryRepository extends DataRepository<HighlightCategory> {

	// Operations for each highlight category object.
	HighlightCategory selectCategoryByGuid(String catGuid);
	HighlightCategory selectDefaultCategory();
	List<HighlightCategory> getAll(boolean includeHidden);
	LiveData<List<HighlightCategory>> selectModified();
	LiveData<List<HighlightCategory>> getAllCategories();
	int selectMaxDisplaySequence();

	void upsert(HighlightCategory category);

	/**
	 * In HighlightCategoryDataSource, safeDelete runs later on the executor and may only mark the
	 * row, while deleteByGuid removes it at once.
	 */
	void safeDelete(String guid);
	void deleteByGuid(String guid);

	// Operations on the entire highlight category list (i.e. all categories).
	void updateVisibilityForAll(boolean isVisible);
	void toggleVisibility(String guid);

	void updateAfterSync();

}
