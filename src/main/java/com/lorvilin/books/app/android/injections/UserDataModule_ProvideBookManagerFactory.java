/*
 * Builds a BookManager on demand by pulling each of its nine dependencies from a Provider and
 * handing them to UserDataModule.provideBookManager. The instance method get() passes its stored
 * module and providers to the static provideInstance. That method resolves every provider and
 * passes the values to proxyProvideBookManager, where the module call happens and a null result is
 * turned into an exception. create() builds the factory from the same arguments as the
 * constructor. Nothing is cached here, so each get() call asks the providers and the module again.
 */
package com.lorvilin.books.app.android.injections;

import android.app.Application;
import android.content.SharedPreferences;

import com.lorvilin.books.app.android.data.BookManager;
import com.lorvilin.books.app.android.data.UserManager;
import com.lorvilin.books.app.android.data.db.HistoryRepository;
import com.lorvilin.books.app.android.data.db.LicensedBookRepository;
import com.lorvilin.books.app.android.data.network.SyncClient;
import com.lorvilin.books.app.android.data.network.TexidiumApiClient;
import com.lorvilin.books.app.android.util.TexidiumLogger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserDataModule_ProvideBookManagerFactory
    implements Factory<BookManager> {
  /**
   * Module whose provideBookManager does the actual construction; it is not null-checked, so a
   * null module only fails once get() runs.
   */
  private final UserDataModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<BookComponent.Builder> builderProvider;

  private final Provider<LicensedBookRepository> bookRepositoryProvider;

  private final Provider<HistoryRepository> historyRepositoryProvider;

  private final Provider<TexidiumLogger> loggerProvider;

  /**
   * Supplies the SyncClient the BookManager is built with, so resolving a BookManager also
   * resolves a SyncClient through this provider.
   */
  private final Provider<SyncClient> syncClientProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<TexidiumApiClient> apiClientProvider;

  private final Provider<UserManager> userManagerProvider;

  /**
   * Only stores references and calls no provider, so dependencies are resolved at each get()
   * rather than when the factory is wired.
   */
  public UserDataModule_ProvideBookManagerFactory(
      UserDataModule module,
      Provider<Application> applicationProvider,
      Provider<BookComponent.Builder> builderProvider,
      Provider<LicensedBookRepository> bookRepositoryProvider,
      Provider<HistoryRepository> historyRepositoryProvider,
      Provider<TexidiumLogger> loggerProvider,
      Provider<SyncClient> syncClientProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<TexidiumApiClient> apiClientProvider,
      Provider<UserManager> userManagerProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.builderProvider = builderProvider;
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
    return provideInstance(
        module,
        applicationProvider,
        builderProvider,
        bookRepositoryProvider,
        historyRepositoryProvider,
        loggerProvider,
        syncClientProvider,
        sharedPreferencesProvider,
        apiClientProvider,
        userManagerProvider);
  }

  /**
   * Static so code holding its own providers can build a BookManager without creating a factory
   * instance.
   */
  public static BookManager provideInstance(
      UserDataModule module,
      Provider<Application> applicationProvider,
      Provider<BookComponent.Builder> builderProvider,
      Provider<LicensedBookRepository> bookRepositoryProvider,
      Provider<HistoryRepository> historyRepositoryProvider,
      Provider<TexidiumLogger> loggerProvider,
      Provider<SyncClient> syncClientProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<TexidiumApiClient> apiClientProvider,
      Provider<UserManager> userManagerProvider) {
    // Java evaluates arguments left to right, so the providers are queried in the listed order; if
    // one throws, the later ones are never called and no BookManager is built.
    return proxyProvideBookManager(
        module,
        applicationProvider.get(),
        builderProvider.get(),
        bookRepositoryProvider.get(),
        historyRepositoryProvider.get(),
        loggerProvider.get(),
        syncClientProvider.get(),
        sharedPreferencesProvider.get(),
        apiClientProvider.get(),
        userManagerProvider.get());
  }

  public static UserDataModule_ProvideBookManagerFactory create(
      UserDataModule module,
      Provider<Application> applicationProvider,
      Provider<BookComponent.Builder> builderProvider,
      Provider<LicensedBookRepository> bookRepositoryProvider,
      Provider<HistoryRepository> historyRepositoryProvider,
      Provider<TexidiumLogger> loggerProvider,
      Provider<SyncClient> syncClientProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<TexidiumApiClient> apiClientProvider,
      Provider<UserManager> userManagerProvider) {
    // Returns a new factory on every call, so two calls never share state.
    return new UserDataModule_ProvideBookManagerFactory(
        module,
        applicationProvider,
        builderProvider,
        bookRepositoryProvider,
        historyRepositoryProvider,
        loggerProvider,
        syncClientProvider,
        sharedPreferencesProvider,
        apiClientProvider,
        userManagerProvider);
  }

  /**
   * Takes already-resolved values, so it can be called with instances directly instead of
   * providers.
   */
  public static BookManager proxyProvideBookManager(
      UserDataModule instance,
      Application application,
      BookComponent.Builder builder,
      LicensedBookRepository bookRepository,
      HistoryRepository historyRepository,
      TexidiumLogger logger,
      SyncClient syncClient,
      SharedPreferences sharedPreferences,
      TexidiumApiClient apiClient,
      UserManager userManager) {
    // A null from provideBookManager is replaced by a NullPointerException carrying this message,
    // so callers of get() never receive null.
    return Preconditions.checkNotNull(
        instance.provideBookManager(
            application,
            builder,
            bookRepository,
            historyRepository,
            logger,
            syncClient,
            sharedPreferences,
            apiClient,
            userManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
