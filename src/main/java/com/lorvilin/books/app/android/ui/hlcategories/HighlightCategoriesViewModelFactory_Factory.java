/*
 * Dagger factory for HighlightCategoriesViewModelFactory. It holds providers for the Application
 * and the repository, and each get() pulls one value from each provider and constructs a new
 * factory from them. The static create wraps providers into this class, while
 * newHighlightCategoriesViewModelFactory builds an instance directly from ready values without
 * touching any provider.
 */
package com.lorvilin.books.app.android.ui.hlcategories;

import android.app.Application;

import com.lorvilin.books.app.android.data.db.HighlightCategoryRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HighlightCategoriesViewModelFactory_Factory implements Factory<HighlightCategoriesViewModelFactory> {
  private final Provider<Application> applicationProvider;

  private final Provider<HighlightCategoryRepository> highlightCategoryRepositoryProvider;

  public HighlightCategoriesViewModelFactory_Factory(Provider<Application> applicationProvider,
      Provider<HighlightCategoryRepository> highlightCategoryRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.highlightCategoryRepositoryProvider = highlightCategoryRepositoryProvider;
  }

  @Override
  public HighlightCategoriesViewModelFactory get() {
    // Nothing is cached here: every call yields a distinct instance, and whether the arguments are
    // shared depends on the providers that were passed in.
    return provideInstance(applicationProvider, highlightCategoryRepositoryProvider);
  }

  public static HighlightCategoriesViewModelFactory provideInstance(
      Provider<Application> applicationProvider,
      Provider<HighlightCategoryRepository> highlightCategoryRepositoryProvider) {
    // The provider get() calls are evaluated in argument order, application first, then
    // repository.
    return new HighlightCategoriesViewModelFactory(applicationProvider.get(), highlightCategoryRepositoryProvider.get());
  }

  public static HighlightCategoriesViewModelFactory_Factory create(
      Provider<Application> applicationProvider,
      Provider<HighlightCategoryRepository> highlightCategoryRepositoryProvider) {
    return new HighlightCategoriesViewModelFactory_Factory(applicationProvider, highlightCategoryRepositoryProvider);
  }

  public static HighlightCategoriesViewModelFactory newHighlightCategoriesViewModelFactory(
      Application application, HighlightCategoryRepository highlightCategoryRepository) {
    return new HighlightCategoriesViewModelFactory(application, highlightCategoryRepository);
  }
}
