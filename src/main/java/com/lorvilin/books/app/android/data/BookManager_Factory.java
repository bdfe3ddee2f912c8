/*
 * Builds BookManager instances for the dependency graph from nine providers, one per constructor
 * parameter. The constructor only stores the providers, and each get() call resolves all of them
 * through provideInstance and hands the results to the BookManager constructor. get() caches
 * nothing, so every call yields a new BookManager; create() wraps providers into a factory, and
 * newBookManager takes values that are already resolved.
 */
package com.lorvilin.books.app.android.data;

import android.app.Application;
import android.content.SharedPreferences;

import com.lorvilin.books.app.android.data.db.HistoryRepository;
import com.lorvilin.books.app.android.data.db.LicensedBookRepository;
import com.lorvilin.books.app.android.data.network.SyncClient;
import com.lorvilin.books.app.android.data.network.TexidiumApiClient;
import com.lorvilin.books.app.android.injections.BookComponent;
import com.lorvilin.books.app.android.util.TexidiumLogger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BookManager_Factory implements Factory<BookManager> {
  /**
   * Providers stay unresolved until get() runs, so building the factory does not build any
   * dependency.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<BookComponent.Builder> bookBuilderProvider;

  private final Provider<LicensedBookRepository> bookRepositoryProvider;

  private final Provider<HistoryRepository> historyRepositoryProvider;

  private final Provider<TexidiumLogger> loggerProvider;

  private final Provider<SyncClient> syncClientProvider;

  /**
   * BookManager reads "subject_id" from these preferences to place each book file under a
   * per-subject folder.
   */
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<TexidiumApiClient> apiClientProvider;

  /**
   * BookManager uses this dependency to delete user data and log out when a download URL request
   * fails with status 498.
   */
  private final Provider<UserManager> userManagerProvider;

  public BookManager_Factory(Provider<Application> applicationProvider,
      Provider<BookComponent.Builder> bookBuilderProvider,
      Provider<LicensedBookRepository> bookRepositoryProvider,
      Provider<HistoryRepository> historyRepositoryProvider,
      Provider<TexidiumLogger> loggerProvider,
      Provider<SyncClient> syncClientProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<TexidiumApiClient> apiClientProvider,
      Provider<UserManager> userManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.bookBuilderProvider = bookBuilderProvider;
    this.bookRepositoryProvider = bookRepositoryProvider;
    this.historyRepositoryProvider = historyRepositoryProvider;
    this.loggerProvider = loggerProvider;
    this.syncClientProvider = syncClientProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.apiClientProvider = apiClientProvider;
    this.userManagerProvider = userManagerProvider;
  }

  @Override
  public BookManager get() {
    // Delegates to the static method so that get() and direct callers share one construction path.
    return provideInstance(applicationProvider, bookBuilderProvider,
        bookRepositoryProvider, historyRepositoryProvider, loggerProvider, syncClientProvider, sharedPreferencesProvider, apiClientProvider, userManagerProvider)
        ;
  }

  public static BookManager provideInstance(
      Provider<Application> applicationProvider,
      Provider<BookComponent.Builder> bookBuilderProvider,
      Provider<LicensedBookRepository> bookRepositoryProvider,
      Provider<HistoryRepository> historyRepositoryProvider,
      Provider<TexidiumLogger> loggerProvider,
      Provider<SyncClient> syncClientProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<TexidiumApiClient> apiClientProvider,
      Provider<UserManager> userManagerProvider) {
    // Arguments follow the BookManager constructor order; each parameter has a distinct type, so a
    // reordering fails to compile rather than passing the wrong object.
    return new BookManager(applicationProvider.get(), bookBuilderProvider.get(), bookRepositoryProvider.get(), historyRepositoryProvider.get(), loggerProvider.get(), syncClientProvider.get(), sharedPreferencesProvider.get(), apiClientProvider.get(), userManagerProvider.get())
        ;
  }

  /**
   * Only stores the providers; nothing is resolved until get() is called on the returned factory.
   */
  public static BookManager_Factory create(
      Provider<Application> applicationProvider,
      Provider<BookComponent.Builder> bookBuilderProvider,
      Provider<LicensedBookRepository> bookRepositoryProvider,
      Provider<HistoryRepository> historyRepositoryProvider,
      Provider<TexidiumLogger> loggerProvider,
      Provider<SyncClient> syncClientProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<TexidiumApiClient> apiClientProvider,
      Provider<UserManager> userManagerProvider) {
    return new BookManager_Factory(applicationProvider, bookBuilderProvider, bookRepositoryProvider, historyRepositoryProvider, loggerProvider, syncClientProvider, sharedPreferencesProvider, apiClientProvider, userManagerProvider)
        ;
  }

  /**
   * For callers that already hold the dependencies, skipping providers entirely; like get(), it
   * builds a fresh BookManager on every call.
   */
  public static BookManager newBookManager(Application application,
      BookComponent.Builder bookBuilder,
      LicensedBookRepository bookRepository,
      HistoryRepository historyRepository,
      TexidiumLogger logger,
      SyncClient syncClient,
      SharedPreferences sharedPreferences,
      TexidiumApiClient apiClient,
      UserManager userManager) {
    return new BookManager(application, bookBuilder, bookRepository, historyRepository, logger,
        syncClient, sharedPreferences, apiClient, userManager);
  }
}
