/*
 * Exposes highlight categories to the UI by wrapping a repository. The repository's LiveData of
 * all categories is fetched once in the constructor and split by the isSubscription flag into a
 * user-owned list and a subscribed list, and each list is recomputed whenever the repository
 * emits. Single-category lookup, counting, saving and deleting are direct synchronous repository
 * calls. Saving chooses between insert and update by whether the category already has a GUID, and
 * fills in defaults for new ones.
 */
package com.lorvilin.books.app.android.ui.hlcategories;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;

import com.lorvilin.books.app.android.data.db.HighlightCategoryRepository;
import com.lorvilin.books.app.android.data.db.entity.HighlightCategory;
import com.lorvilin.books.app.android.util.Enumerations;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

public class HighlightCategoriesViewModel extends AndroidViewModel {

    /**
     * Fetched once so that both filtered views derive from the same source LiveData.
     */
    private final LiveData<List<HighlightCategory>> observableHighlightCategories;

    private final HighlightCategoryRepository highlightCategoryRepository;

    @Inject
    HighlightCategoriesViewModel(Application application,
            HighlightCategoryRepository highlightCategoryRepository) {
        super(application);

        this.highlightCategoryRepository = highlightCategoryRepository;
        observableHighlightCategories = highlightCategoryRepository.getAllCategories();
    }

    LiveData<List<HighlightCategory>> getUserHighlightCategories() {
        // Each call returns a new mapped LiveData, and the filter runs again on every emission of
        // the source; an empty source list yields an empty list.
        return Transformations.map(observableHighlightCategories, list -> {
            List<HighlightCategory> newList = new ArrayList<>();
            for (HighlightCategory item : list) {
                if (!item.isSubscription) {
                    newList.add(item);
                }
            }

            return newList;
        });
    }

    LiveData<List<HighlightCategory>> getSubscribedHighlightCategories() {
        return Transformations.map(observableHighlightCategories, list -> {
            List<HighlightCategory> newList = new ArrayList<>();
            for (HighlightCategory item : list) {
                if (item.isSubscription) {
                    newList.add(item);
                }
            }

            return newList;
        });
    }

    /**
     * Returns whatever the repository finds for the GUID; the edit dialog treats a null result as
     * a new category.
     */
    HighlightCategory getHighlightCategory(String guid) {
        return highlightCategoryRepository.selectCategoryByGuid(guid);
    }

    /**
     * Counts only the non-subscription rows returned by getAll(false), so subscribed categories
     * never add to the count; the edit dialog uses a result of 1 or less to refuse deleting the
     * last user category.
     */
    int getUserCategoryCount() {
        int count = 0;

        List<HighlightCategory> list = highlightCategoryRepository.getAll(false);
        for (HighlightCategory item : list) {
            if (!item.isSubscription) {
                count++;
            }
        }

        return count;
    }

    void saveHighlightCategory(HighlightCategory highlightCategory) {
        if (highlightCategory.highlightCategoryGuid == null) { // New
            highlightCategory.highlightCategoryGuid = UUID.randomUUID().toString();
            // Places the new category after all existing ones, for example a current maximum of 30
            // gives 40; the subscription fields below are reset so that a newly saved category is
            // always user-owned and visible.
            highlightCategory.displaySequence = highlightCategoryRepository.selectMaxDisplaySequence() + 10;
            highlightCategory.isSubscription = false;
            highlightCategory.subscriptionStatus = Enumerations.SubscriptionStatus.NotSubscription;
            highlightCategory.subscriberCount = 0;
            highlightCategory.subscriptionCode = "";
            highlightCategory.isVisible = true;
            highlightCategoryRepository.insert(highlightCategory);
        } else { // Update
            highlightCategoryRepository.update(highlightCategory);
        }
    }

    void deleteHighlightCategory(String highlightCategoryGuid) {
        highlightCategoryRepository.safeDelete(highlightCategoryGuid);
    }
}
