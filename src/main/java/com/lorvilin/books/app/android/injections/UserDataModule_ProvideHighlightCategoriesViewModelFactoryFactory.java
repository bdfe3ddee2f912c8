/*
 * Supplies a HighlightCategoriesViewModelFactory by resolving an Application and a
 * HighlightCategoryRepository from their providers and passing both to
 * UserDataModule.provideHighlightCategoriesViewModelFactory. get() goes through the static
 * provideInstance, which resolves the two providers before calling the proxy. The proxy throws
 * instead of returning null. Nothing is held between calls, so each get() resolves the providers
 * again.
 */
package com.lorvilin.books.app.android.injections;

import android.app.Application;

import com.lorvilin.books.app.android.data.db.HighlightCategoryRepository;
import com.lorvilin.books.app.android.ui.hlcategories.HighlightCategoriesViewModelFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserDataModule_ProvideHighlightCategoriesViewModelFactoryFactory implements Factory<HighlightCategoriesViewModelFactory> {
  private final UserDataModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<HighlightCategoryRepository> highlightCategoryRepositoryProvider;

  /**
   * Keeps the providers without calling them, so the repository is not obtained until get().
   */
  public UserDataModule_ProvideHighlightCategoriesViewModelFactoryFactory(UserDataModule module,
      Provider<Application> applicationProvider,
      Provider<HighlightCategoryRepository> highlightCategoryRepositoryProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.highlightCategoryRepositoryProvider = highlightCategoryRepositoryProvider;
  }

  @Override
  public HighlightCategoriesViewModelFactory get() {
    return provideInstance(module, applicationProvider, highlightCategoryRepositoryProvider);
  }

  public static HighlightCategoriesViewModelFactory provideInstance(UserDataModule module,
      Provider<Application> applicationProvider,
      Provider<HighlightCategoryRepository> highlightCategoryRepositoryProvider) {
    // The application provider is queried before the repository provider; an exception from either
    // stops the build.
    return proxyProvideHighlightCategoriesViewModelFactory(module, applicationProvider.get(), highlightCategoryRepositoryProvider.get());
  }

  public static UserDataModule_ProvideHighlightCategoriesViewModelFactoryFactory create(UserDataModule module,
      Provider<Application> applicationProvider,
      Provider<HighlightCategoryRepository> highlightCategoryRepositoryProvider) {
    return new UserDataModule_ProvideHighlightCategoriesViewModelFactoryFactory(module, applicationProvider, highlightCategoryRepositoryProvider);
  }

  public static HighlightCategoriesViewModelFactory proxyProvideHighlightCategoriesViewModelFactory(UserDataModule instance,
      Application application, HighlightCategoryRepository highlightCategoryRepository) {
    // A null from the module method becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideHighlightCategoriesViewModelFactory(application, highlightCategoryRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
