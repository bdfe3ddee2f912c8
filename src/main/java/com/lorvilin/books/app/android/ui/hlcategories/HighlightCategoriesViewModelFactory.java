/*
 * Supplies HighlightCategoriesViewModel instances to the lifecycle ViewModelProvider, handing each
 * new model the Application and repository this factory received by injection.
 */
package com.lorvilin.books.app.android.ui.hlcategories;

import android.app.Application;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import com.lorvilin.books.app.android.data.db.HighlightCategoryRepository;

import javax.inject.Inject;

public class HighlightCategoriesViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;

    private final HighlightCategoryRepository highlightCategoryRepository;

    @Inject
    public HighlightCategoriesViewModelFactory(Application application,
            HighlightCategoryRepository highlightCategoryRepository) {
        this.application = application;
        this.highlightCategoryRepository = highlightCategoryRepository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // isAssignableFrom accepts this view model class and any of its supertypes, so a request
        // for AndroidViewModel also receives this model; every other class ends in
        // IllegalArgumentException.
        if (modelClass.isAssignableFrom(HighlightCategoriesViewModel.class)) {
            return (T) new HighlightCategoriesViewModel(application, highlightCategoryRepository);
        }

        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
