/*
 * Supplies a LibraryViewModelFactory from seven dependencies, including a BookManager and a
 * SyncClient, by resolving each provider and passing the values to
 * UserDataModule.provideLibraryViewModelFactory. get() hands the stored providers to the static
 * provideInstance. That method resolves them and calls proxyProvideLibraryViewModelFactory, where
 * a null result from the module becomes an exception. The BookManager factory in this package
 * itself needs a SyncClient, so a BookManager built through it pulls in that client as well.
 * create() mirrors the constructor.
 */
package com.lorvilin.books.app.android.injections;

import android.app.Application;
import android.content.SharedPreferences;

import com.lorvilin.books.app.android.data.BookManager;
import com.lorvilin.books.app.android.data.UserManager;
import com.lorvilin.books.app.android.data.db.LicensedBookRepository;
import com.lorvilin.books.app.android.data.network.ConfigClient;
import com.lorvilin.books.app.android.data.network.SyncClient;
import com.lorvilin.books.app.android.ui.library.LibraryViewModelFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserDataModule_ProvideLibraryViewModelFactoryFactory implements Factory<LibraryViewModelFactory> {
  private final UserDataModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<LicensedBookRepository> bookRepositoryProvider;

  private final Provider<UserManager> userManagerProvider;

  /**
   * Provider of a BookManager; unless the supplied provider caches, each get() here may construct
   * a new one.
   */
  private final Provider<BookManager> bookManagerProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<SyncClient> syncClientProvider;

  private final Provider<ConfigClient> configClientProvider;

  /**
   * Only keeps the references; nothing is resolved until get().
   */
  public UserDataModule_ProvideLibraryViewModelFactoryFactory(UserDataModule module,
      Provider<Application> applicationProvider,
      Provider<LicensedBookRepository> bookRepositoryProvider,
      Provider<UserManager> userManagerProvider, Provider<BookManager> bookManagerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<SyncClient> syncClientProvider,
      Provider<ConfigClient> configClientProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.bookRepositoryProvider = bookRepositoryProvider;
    this.userManagerProvider = userManagerProvider;
    this.bookManagerProvider = bookManagerProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.syncClientProvider = syncClientProvider;
    this.configClientProvider = configClientProvider;
  }

  @Override
  public LibraryViewModelFactory get() {
    return provideInstance(module, applicationProvider, bookRepositoryProvider, userManagerProvider, bookManagerProvider, sharedPreferencesProvider, syncClientProvider, configClientProvider);
  }

  public static LibraryViewModelFactory provideInstance(UserDataModule module,
      Provider<Application> applicationProvider,
      Provider<LicensedBookRepository> bookRepositoryProvider,
      Provider<UserManager> userManagerProvider, Provider<BookManager> bookManagerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<SyncClient> syncClientProvider,
      Provider<ConfigClient> configClientProvider) {
    // Providers are queried in parameter order, the application first and the config client last,
    // so a failure in one skips the rest and no view model factory is produced.
    return proxyProvideLibraryViewModelFactory(module, applicationProvider.get(), bookRepositoryProvider.get(), userManagerProvider.get(), bookManagerProvider.get(), sharedPreferencesProvider.get(), syncClientProvider.get(), configClientProvider.get());
  }

  public static UserDataModule_ProvideLibraryViewModelFactoryFactory create(UserDataModule module,
      Provider<Application> applicationProvider,
      Provider<LicensedBookRepository> bookRepositoryProvider,
      Provider<UserManager> userManagerProvider, Provider<BookManager> bookManagerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<SyncClient> syncClientProvider,
      Provider<ConfigClient> configClientProvider) {
    // Returns a fresh factory on every call.
    return new UserDataModule_ProvideLibraryViewModelFactoryFactory(module, applicationProvider, bookRepositoryProvider, userManagerProvider, bookManagerProvider, sharedPreferencesProvider, syncClientProvider, configClientProvider);
  }

  public static LibraryViewModelFactory proxyProvideLibraryViewModelFactory(UserDataModule instance,
      Application application, LicensedBookRepository bookRepository, UserManager userManager,
      BookManager bookManager, SharedPreferences sharedPreferences, SyncClient syncClient,
      ConfigClient configClient) {
    // A null from provideLibraryViewModelFactory becomes a NullPointerException carrying this
    // message, so get() never yields null.
    return Preconditions.checkNotNull(instance.provideLibraryViewModelFactory(application, bookRepository, userManager, bookManager, sharedPreferences, syncClient, configClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
