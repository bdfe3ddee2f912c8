/*
 * Supplies a SyncClient by resolving nine providers and passing the values to
 * UserDataModule.provideSyncClient. The providers cover the API client, shared preferences, the
 * book, annotation and highlight category repositories, a logger, a connectivity checker and the
 * user manager. get() forwards the stored module and providers to the static provideInstance,
 * which resolves them and calls proxyProvideSyncClient, where a null from the module becomes an
 * exception. The BookManager and LibraryViewModelFactory factories in this package both take a
 * Provider<SyncClient>, so this binding sits below them, and none of its own dependencies is a
 * BookManager. Nothing is cached here, so reuse of instances depends on the providers and the
 * module.
 */
package com.lorvilin.books.app.android.injections;

import android.app.Application;
import android.content.SharedPreferences;

import com.lorvilin.books.app.android.data.UserManager;
import com.lorvilin.books.app.android.data.db.AnnotationRepository;
import com.lorvilin.books.app.android.data.db.HighlightCategoryRepository;
import com.lorvilin.books.app.android.data.db.LicensedBookRepository;
import com.lorvilin.books.app.android.data.network.ConnectivityChecker;
import com.lorvilin.books.app.android.data.network.SyncClient;
import com.lorvilin.books.app.android.data.network.TexidiumApiClient;
import com.lorvilin.books.app.android.util.TexidiumLogger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserDataModule_ProvideSyncClientFactory
    implements Factory<SyncClient> {
  /**
   * Module that performs the construction in provideSyncClient; it is used without a null check.
   */
  private final UserDataModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<TexidiumApiClient> apiClientProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<LicensedBookRepository> bookRepositoryProvider;

  private final Provider<AnnotationRepository> annotationRepositoryProvider;

  private final Provider<HighlightCategoryRepository> categoryRepositoryProvider;

  private final Provider<TexidiumLogger> loggerProvider;

  private final Provider<ConnectivityChecker> connectivityCheckerProvider;

  private final Provider<UserManager> userManagerProvider;

  /**
   * Stores references only, so no repository, API client or checker is obtained when the factory
   * is built.
   */
  public UserDataModule_ProvideSyncClientFactory(
      UserDataModule module,
      Provider<Application> applicationProvider,
      Provider<TexidiumApiClient> apiClientProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<LicensedBookRepository> bookRepositoryProvider,
      Provider<AnnotationRepository> annotationRepositoryProvider,
      Provider<HighlightCategoryRepository> categoryRepositoryProvider,
      Provider<TexidiumLogger> loggerProvider,
      Provider<ConnectivityChecker> connectivityCheckerProvider,
      Provider<UserManager> userManagerProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.apiClientProvider = apiClientProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.bookRepositoryProvider = bookRepositoryProvider;
    this.annotationRepositoryProvider = annotationRepositoryProvider;
    this.categoryRepositoryProvider = categoryRepositoryProvider;
    this.loggerProvider = loggerProvider;
    this.connectivityCheckerProvider = connectivityCheckerProvider;
    this.userManagerProvider = userManagerProvider;
  }

  @Override
  public SyncClient get() {
    // Delegates to the static path so that get() and direct callers of provideInstance resolve
    // dependencies the same way.
    return provideInstance(
        module,
        applicationProvider,
        apiClientProvider,
        sharedPreferencesProvider,
        bookRepositoryProvider,
        annotationRepositoryProvider,
        categoryRepositoryProvider,
        loggerProvider,
        connectivityCheckerProvider,
        userManagerProvider);
  }

  public static SyncClient provideInstance(
      UserDataModule module,
      Provider<Application> applicationProvider,
      Provider<TexidiumApiClient> apiClientProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<LicensedBookRepository> bookRepositoryProvider,
      Provider<AnnotationRepository> annotationRepositoryProvider,
      Provider<HighlightCategoryRepository> categoryRepositoryProvider,
      Provider<TexidiumLogger> loggerProvider,
      Provider<ConnectivityChecker> connectivityCheckerProvider,
      Provider<UserManager> userManagerProvider) {
    // Arguments are evaluated left to right, so the application provider is queried first and the
    // user manager last; an exception from any provider stops the remaining lookups and no
    // SyncClient is returned.
    return proxyProvideSyncClient(
        module,
        applicationProvider.get(),
        apiClientProvider.get(),
        sharedPreferencesProvider.get(),
        bookRepositoryProvider.get(),
        annotationRepositoryProvider.get(),
        categoryRepositoryProvider.get(),
        loggerProvider.get(),
        connectivityCheckerProvider.get(),
        userManagerProvider.get());
  }

  public static UserDataModule_ProvideSyncClientFactory create(
      UserDataModule module,
      Provider<Application> applicationProvider,
      Provider<TexidiumApiClient> apiClientProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<LicensedBookRepository> bookRepositoryProvider,
      Provider<AnnotationRepository> annotationRepositoryProvider,
      Provider<HighlightCategoryRepository> categoryRepositoryProvider,
      Provider<TexidiumLogger> loggerProvider,
      Provider<ConnectivityChecker> connectivityCheckerProvider,
      Provider<UserManager> userManagerProvider) {
    // Returns a new factory on each call, taking its arguments in the constructor's order.
    return new UserDataModule_ProvideSyncClientFactory(
        module,
        applicationProvider,
        apiClientProvider,
        sharedPreferencesProvider,
        bookRepositoryProvider,
        annotationRepositoryProvider,
        categoryRepositoryProvider,
        loggerProvider,
        connectivityCheckerProvider,
        userManagerProvider);
  }

  /**
   * Works on already-resolved values, so it can be called with instances directly, bypassing the
   * providers.
   */
  public static SyncClient proxyProvideSyncClient(
      UserDataModule instance,
      Application application,
      TexidiumApiClient apiClient,
      SharedPreferences sharedPreferences,
      LicensedBookRepository bookRepository,
      AnnotationRepository annotationRepository,
      HighlightCategoryRepository categoryRepository,
      TexidiumLogger logger,
      ConnectivityChecker connectivityChecker,
      UserManager userManager) {
    // Converts a null from provideSyncClient into a NullPointerException with this message, so
    // callers of get() can rely on a non-null SyncClient.
    return Preconditions.checkNotNull(
        instance.provideSyncClient(
            application,
            apiClient,
            sharedPreferences,
            bookRepository,
            annotationRepository,
            categoryRepository,
            logger,
            connectivityChecker,
            userManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
