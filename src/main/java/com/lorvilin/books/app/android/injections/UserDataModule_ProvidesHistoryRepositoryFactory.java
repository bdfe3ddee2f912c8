/*
 * Supplies a HistoryRepository by resolving an Executor and passing it to
 * UserDataModule.providesHistoryRepository. get() goes through provideInstance to the proxy, which
 * rejects a null result with an exception. The BookManager factory in this package receives this
 * type through a provider.
 */
package com.lorvilin.books.app.android.injections;

import com.lorvilin.books.app.android.data.db.HistoryRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class UserDataModule_ProvidesHistoryRepositoryFactory
    implements Factory<HistoryRepository> {
  private final UserDataModule module;

  private final Provider<Executor> executorProvider;

  public UserDataModule_ProvidesHistoryRepositoryFactory(
      UserDataModule module, Provider<Executor> executorProvider) {
    this.module = module;
    this.executorProvider = executorProvider;
  }

  @Override
  public HistoryRepository get() {
    return provideInstance(module, executorProvider);
  }

  public static HistoryRepository provideInstance(
      UserDataModule module, Provider<Executor> executorProvider) {
    // The executor is obtained afresh on each call, so reuse depends on how its provider is
    // scoped.
    return proxyProvidesHistoryRepository(module, executorProvider.get());
  }

  public static UserDataModule_ProvidesHistoryRepositoryFactory create(
      UserDataModule module, Provider<Executor> executorProvider) {
    return new UserDataModule_ProvidesHistoryRepositoryFactory(module, executorProvider);
  }

  public static HistoryRepository proxyProvidesHistoryRepository(
      UserDataModule instance, Executor executor) {
    // A null from providesHistoryRepository is turned into a NullPointerException with this
    // message.
    return Preconditions.checkNotNull(
        instance.providesHistoryRepository(executor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
