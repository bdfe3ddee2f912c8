/*
 * Dagger factory for HighlightCategoriesViewModel. It keeps providers for the Application and the
 * repository, and each get() asks both providers for a value and constructs a fresh view model.
 * The static create builds the factory from providers, and newHighlightCategoriesViewModel calls
 * the package-private constructor with values that are already resolved.
 */
package com.lorvilin.books.app.android.ui.hlcategories;

import android.app.Application;

import com.lorvilin.books.app.android.data.db.HighlightCategoryRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HighlightCategoriesViewModel_Factory implements Factory<HighlightCategoriesViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<HighlightCategoryRepository> highlightCategoryRepositoryProvider;

  public HighlightCategoriesViewModel_Factory(Provider<Application> applicationProvider,
      Provider<HighlightCategoryRepository> highlightCategoryRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.highlightCategoryRepositoryProvider = highlightCategoryRepositoryProvider;
  }

  @Override
  public HighlightCategoriesViewModel get() {
    // Nothing is cached here, so every call produces a separate view model, and every call
    // triggers that model's constructor query to the repository.
    return provideInstance(applicationProvider, highlightCategoryRepositoryProvider);
  }

  public static HighlightCategoriesViewModel provideInstance(
      Provider<Application> applicationProvider,
      Provider<HighlightCategoryRepository> highlightCategoryRepositoryProvider) {
    return new HighlightCategoriesViewModel(applicationProvider.get(), highlightCategoryRepositoryProvider.get());
  }

  public static HighlightCategoriesViewModel_Factory create(
      Provider<Application> applicationProvider,
      Provider<HighlightCategoryRepository> highlightCategoryRepositoryProvider) {
    return new HighlightCategoriesViewModel_Factory(applicationProvider, highlightCategoryRepositoryProvider);
  }

  public static HighlightCategoriesViewModel newHighlightCategoriesViewModel(
      Application application, HighlightCategoryRepository highlightCategoryRepository) {
    return new HighlightCategoriesViewModel(application, highlightCategoryRepository);
  }
}
