/*
 * Builds SyncClient instances for dependency injection. It holds one Provider per SyncClient
 * constructor argument and, on each get, resolves all nine and constructs a new SyncClient from
 * them.
 */
package com.lorvilin.books.app.android.data.network;

import android.app.Application;
import android.content.SharedPreferences;

import com.lorvilin.books.app.android.data.UserManager;
import com.lorvilin.books.app.android.data.db.AnnotationRepository;
import com.lorvilin.books.app.android.data.db.HighlightCategoryRepository;
import com.lorvilin.books.app.android.data.db.LicensedBookRepository;
import com.lorvilin.books.app.android.util.TexidiumLogger;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implements Dagger's Factory, so the injection graph calls get whenever it needs a SyncClient.
 */
public final class SyncClient_Factory implements Factory<SyncClient> {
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
   * Only stores the providers; nothing is resolved until get, so constructing the factory creates
   * no dependency.
   */
  public SyncClient_Factory(Provider<Application> applicationProvider,
      Provider<TexidiumApiClient> apiClientProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<LicensedBookRepository> bookRepositoryProvider,
      Provider<AnnotationRepository> annotationRepositoryProvider,
      Provider<HighlightCategoryRepository> categoryRepositoryProvider,
      Provider<TexidiumLogger> loggerProvider,
      Provider<ConnectivityChecker> connectivityCheckerProvider,
      Provider<UserManager> userManagerProvider) {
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
    // Delegates to the static method so get and provideInstance build instances the same way.
    return provideInstance(applicationProvider, apiClientProvider, sharedPreferencesProvider, bookRepositoryProvider, annotationRepositoryProvider, categoryRepositoryProvider, loggerProvider, connectivityCheckerProvider, userManagerProvider);
  }

  /**
   * Calls each provider exactly once per instance and passes the results in the SyncClient
   * constructor's parameter order, which any change here must keep.
   */
  public static SyncClient provideInstance(
      Provider<Application> applicationProvider, Provider<TexidiumApiClient> apiClientProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<LicensedBookRepository> bookRepositoryProvider,
      Provider<AnnotationRepository> annotationRepositoryProvider,
      Provider<HighlightCategoryRepository> categoryRepositoryProvider,
      Provider<TexidiumLogger> loggerProvider,
      Provider<ConnectivityChecker> connectivityCheckerProvider,
      Provider<UserManager> userManagerProvider) {
    return new SyncClient(applicationProvider.get(), apiClientProvider.get(), sharedPreferencesProvider.get(), bookRepositoryProvider.get(), annotationRepositoryProvider.get(), categoryRepositoryProvider.get(), loggerProvider.get(), connectivityCheckerProvider.get(), userManagerProvider.get());
  }

  /**
   * Static entry point for wiring code that already has the providers; equivalent to calling the
   * constructor.
   */
  public static SyncClient_Factory create(Provider<Application> applicationProvider,
      Provider<TexidiumApiClient> apiClientProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<LicensedBookRepository> bookRepositoryProvider,
      Provider<AnnotationRepository> annotationRepositoryProvider,
      Provider<HighlightCategoryRepository> categoryRepositoryProvider,
      Provider<TexidiumLogger> loggerProvider,
      Provider<ConnectivityChecker> connectivityCheckerProvider,
      Provider<UserManager> userManagerProvider) {
    return new SyncClient_Factory(applicationProvider, apiClientProvider, sharedPreferencesProvider, bookRepositoryProvider, annotationRepositoryProvider, categoryRepositoryProvider, loggerProvider, connectivityCheckerProvider, userManagerProvider);
  }

  /**
   * Builds a SyncClient from already-resolved objects, bypassing the providers, for callers that
   * hold the dependencies themselves.
   */
  public static SyncClient newSyncClient(Application application, TexidiumApiClient apiClient,
      SharedPreferences sharedPreferences, LicensedBookRepository bookRepository,
      AnnotationRepository annotationRepository, HighlightCategoryRepository categoryRepository,
      TexidiumLogger logger, ConnectivityChecker connectivityChecker, UserManager userManager) {
    return new SyncClient(application, apiClient, sharedPreferences, bookRepository, annotationRepository, categoryRepository, logger, connectivityChecker, userManager);
  }
}
