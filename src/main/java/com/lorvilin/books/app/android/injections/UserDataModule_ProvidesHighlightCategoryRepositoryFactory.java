/*
 * Supplies a HighlightCategoryRepository by taking an Executor from its provider and passing it to
 * UserDataModule.providesHighlightCategoryRepository. get() runs through provideInstance to the
 * proxy, which throws rather than return null. The highlight categories view model factory and the
 * SyncClient factory in this package both take this type through a provider.
 */
package com.lorvilin.books.app.android.injections;

import com.lorvilin.books.app.android.data.db.HighlightCategoryRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class UserDataModule_ProvidesHighlightCategoryRepositoryFactory
    implements Factory<HighlightCategoryRepository> {
  private final UserDataModule module;

  private final Provider<Executor> executorProvider;

  /**
   * Stores the executor provider without calling it; the executor is resolved at each get().
   */
  public UserDataModule_ProvidesHighlightCategoryRepositoryFactory(
      UserDataModule module, Provider<Executor> executorProvider) {
    this.module = module;
    this.executorProvider = executorProvider;
  }

  @Override
  public HighlightCategoryRepository get() {
    return provideInstance(module, executorProvider);
  }

  public static HighlightCategoryRepository provideInstance(
      UserDataModule module, Provider<Executor> executorProvider) {
    return proxyProvidesHighlightCategoryRepository(module, executorProvider.get());
  }

  public static UserDataModule_ProvidesHighlightCategoryRepositoryFactory create(
      UserDataModule module, Provider<Executor> executorProvider) {
    return new UserDataModule_ProvidesHighlightCategoryRepositoryFactory(module, executorProvider);
  }

  public static HighlightCategoryRepository proxyProvidesHighlightCategoryRepository(
      UserDataModule instance, Executor executor) {
    // A null from the module method becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.providesHighlightCategoryRepository(executor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
