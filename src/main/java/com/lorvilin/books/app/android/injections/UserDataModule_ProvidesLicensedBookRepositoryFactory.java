/*
 * Supplies a LicensedBookRepository by resolving an Executor and passing it to
 * UserDataModule.providesLicensedBookRepository. get() goes through provideInstance to the proxy,
 * which throws rather than return null. The BookManager, LibraryViewModelFactory and SyncClient
 * factories in this package all take this type through a provider.
 */
package com.lorvilin.books.app.android.injections;

import com.lorvilin.books.app.android.data.db.LicensedBookRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class UserDataModule_ProvidesLicensedBookRepositoryFactory
    implements Factory<LicensedBookRepository> {
  private final UserDataModule module;

  private final Provider<Executor> executorProvider;

  /**
   * Keeps the executor provider unresolved until get() runs.
   */
  public UserDataModule_ProvidesLicensedBookRepositoryFactory(
      UserDataModule module, Provider<Executor> executorProvider) {
    this.module = module;
    this.executorProvider = executorProvider;
  }

  @Override
  public LicensedBookRepository get() {
    return provideInstance(module, executorProvider);
  }

  public static LicensedBookRepository provideInstance(
      UserDataModule module, Provider<Executor> executorProvider) {
    return proxyProvidesLicensedBookRepository(module, executorProvider.get());
  }

  public static UserDataModule_ProvidesLicensedBookRepositoryFactory create(
      UserDataModule module, Provider<Executor> executorProvider) {
    return new UserDataModule_ProvidesLicensedBookRepositoryFactory(module, executorProvider);
  }

  public static LicensedBookRepository proxyProvidesLicensedBookRepository(
      UserDataModule instance, Executor executor) {
    // A null from the module method becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.providesLicensedBookRepository(executor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
