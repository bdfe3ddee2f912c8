/*
 * Builds LibraryViewModelFactory objects from Dagger Providers of its seven dependencies, for
 * places in the dependency graph that need a LibraryViewModelFactory. The providers are stored at
 * construction and only read in get, which resolves each provider once per call and passes the
 * results to the factory's constructor. The static create wraps providers in an instance of this
 * class, provideInstance builds from providers without one, and newLibraryViewModelFactory builds
 * from dependencies the caller already holds.
 */
package com.lorvilin.books.app.android.ui.library;

import android.app.Application;
import android.content.SharedPreferences;

import com.lorvilin.books.app.android.data.BookManager;
import com.lorvilin.books.app.android.data.UserManager;
import com.lorvilin.books.app.android.data.db.LicensedBookRepository;
import com.lorvilin.books.app.android.data.network.ConfigClient;
import com.lorvilin.books.app.android.data.network.SyncClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LibraryViewModelFactory_Factory implements Factory<LibraryViewModelFactory> {
  /**
   * Providers are kept unresolved so each get asks them again; whether they return the same
   * objects depends on their scope.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<LicensedBookRepository> bookRepositoryProvider;

  private final Provider<UserManager> userManagerProvider;

  private final Provider<BookManager> bookManagerProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<SyncClient> syncClientProvider;

  private final Provider<ConfigClient> configClientProvider;

  public LibraryViewModelFactory_Factory(
      Provider<Application> applicationProvider,
      Provider<LicensedBookRepository> bookRepositoryProvider,
      Provider<UserManager> userManagerProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<SyncClient> syncClientProvider,
      Provider<ConfigClient> configClientProvider) {
    this.applicationProvider = applicationProvider;
    this.bookRepositoryProvider = bookRepositoryProvider;
    this.userManagerProvider = userManagerProvider;
    this.bookManagerProvider = bookManagerProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.syncClientProvider = syncClientProvider;
    this.configClientProvider = configClientProvider;
  }

  /**
   * Returns a new LibraryViewModelFactory on every call; this class does no caching of its own.
   */
  @Override
  public LibraryViewModelFactory get() {
    return provideInstance(applicationProvider, bookRepositoryProvider, userManagerProvider, bookManagerProvider, sharedPreferencesProvider, syncClientProvider, configClientProvider);
  }

  public static LibraryViewModelFactory provideInstance(
      Provider<Application> applicationProvider,
      Provider<LicensedBookRepository> bookRepositoryProvider,
      Provider<UserManager> userManagerProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<SyncClient> syncClientProvider,
      Provider<ConfigClient> configClientProvider) {
    // Providers are resolved left to right in the factory constructor's parameter order,
    // application first and config client last.
    return new LibraryViewModelFactory(applicationProvider.get(), bookRepositoryProvider.get(), userManagerProvider.get(), bookManagerProvider.get(), sharedPreferencesProvider.get(), syncClientProvider.get(), configClientProvider.get());
  }

  /**
   * Static factory used in place of the constructor; it only stores the providers and resolves
   * none of them.
   */
  public static LibraryViewModelFactory_Factory create(
      Provider<Application> applicationProvider,
      Provider<LicensedBookRepository> bookRepositoryProvider,
      Provider<UserManager> userManagerProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<SyncClient> syncClientProvider,
      Provider<ConfigClient> configClientProvider) {
    return new LibraryViewModelFactory_Factory(applicationProvider, bookRepositoryProvider, userManagerProvider, bookManagerProvider, sharedPreferencesProvider, syncClientProvider, configClientProvider);
  }

  /**
   * Skips the providers entirely and passes the given dependencies straight to the constructor.
   */
  public static LibraryViewModelFactory newLibraryViewModelFactory(
      Application application,
      LicensedBookRepository bookRepository,
      UserManager userManager,
      BookManager bookManager,
      SharedPreferences sharedPreferences,
      SyncClient syncClient,
      ConfigClient configClient) {
    return new LibraryViewModelFactory(application, bookRepository, userManager, bookManager, sharedPreferences, syncClient, configClient);
  }
}
