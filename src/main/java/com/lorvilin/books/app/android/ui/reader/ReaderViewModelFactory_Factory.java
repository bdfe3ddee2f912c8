/*
 * Supplies ReaderViewModelFactory objects to Dagger from nine providers, one for each constructor
 * argument. The constructor or create stores the providers, and each get call passes them to
 * provideInstance. That method asks every provider for a value and builds a new factory, so this
 * class caches nothing, and any sharing of instances comes from the providers themselves.
 * newReaderViewModelFactory takes ready values instead of providers and calls the same
 * constructor.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.app.Application;
import android.content.SharedPreferences;

import com.lorvilin.books.app.android.data.BookManager;
import com.lorvilin.books.app.android.data.db.AnnotationRepository;
import com.lorvilin.books.app.android.data.db.HighlightCategoryRepository;
import com.lorvilin.books.app.android.data.db.HistoryRepository;
import com.lorvilin.books.app.android.data.db.LicensedBookRepository;
import com.lorvilin.books.app.android.data.db.entity.LicensedBook;
import com.lorvilin.books.app.android.util.TexidiumLogger;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implements Dagger's Factory contract, whose get method is the single entry point for building
 * instances from the stored providers.
 */
public final class ReaderViewModelFactory_Factory implements Factory<ReaderViewModelFactory> {
  /**
   * All nine provider fields are final and set once in the constructor. None is checked for null,
   * so a null provider fails only when get dereferences it.
   */
  private final Provider<Application> applicationProvider;

  /**
   * The LicensedBook is injected through a provider like the services are, so each get call uses
   * whatever book that provider yields at that moment.
   */
  private final Provider<LicensedBook> bookProvider;

  private final Provider<BookManager> bookManagerProvider;

  private final Provider<LicensedBookRepository> bookRepositoryProvider;

  private final Provider<HistoryRepository> historyRepositoryProvider;

  private final Provider<AnnotationRepository> annotationRepositoryProvider;

  private final Provider<HighlightCategoryRepository> highlightCategoryRepositoryProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<TexidiumLogger> loggerProvider;

  public ReaderViewModelFactory_Factory(Provider<Application> applicationProvider,
      Provider<LicensedBook> bookProvider, Provider<BookManager> bookManagerProvider,
      Provider<LicensedBookRepository> bookRepositoryProvider,
      Provider<HistoryRepository> historyRepositoryProvider,
      Provider<AnnotationRepository> annotationRepositoryProvider,
      Provider<HighlightCategoryRepository> highlightCategoryRepositoryProvider,
      Provider<SharedPreferences> sharedPreferencesProvider, Provider<TexidiumLogger> loggerProvider) {
    this.applicationProvider = applicationProvider;
    this.bookProvider = bookProvider;
    this.bookManagerProvider = bookManagerProvider;
    this.bookRepositoryProvider = bookRepositoryProvider;
    this.historyRepositoryProvider = historyRepositoryProvider;
    this.annotationRepositoryProvider = annotationRepositoryProvider;
    this.highlightCategoryRepositoryProvider = highlightCategoryRepositoryProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public ReaderViewModelFactory get() {
    // Delegates to the static method so the build path is the same whether a caller holds this
    // factory or only the providers.
    return provideInstance(applicationProvider, bookProvider, bookManagerProvider, bookRepositoryProvider, historyRepositoryProvider, annotationRepositoryProvider, highlightCategoryRepositoryProvider, sharedPreferencesProvider, loggerProvider);
  }

  public static ReaderViewModelFactory provideInstance(Provider<Application> applicationProvider,
      Provider<LicensedBook> bookProvider, Provider<BookManager> bookManagerProvider,
      Provider<LicensedBookRepository> bookRepositoryProvider,
      Provider<HistoryRepository> historyRepositoryProvider,
      Provider<AnnotationRepository> annotationRepositoryProvider,
      Provider<HighlightCategoryRepository> highlightCategoryRepositoryProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<TexidiumLogger> loggerProvider) {
    // Calls get once on each provider from left to right and passes the results by position, so
    // this order must follow the ReaderViewModelFactory constructor exactly.
    return new ReaderViewModelFactory(applicationProvider.get(), bookProvider.get(), bookManagerProvider.get(), bookRepositoryProvider.get(), historyRepositoryProvider.get(), annotationRepositoryProvider.get(), highlightCategoryRepositoryProvider.get(), sharedPreferencesProvider.get(), loggerProvider.get());
  }

  public static ReaderViewModelFactory_Factory create(Provider<Application> applicationProvider,
      Provider<LicensedBook> bookProvider, Provider<BookManager> bookManagerProvider,
      Provider<LicensedBookRepository> bookRepositoryProvider,
      Provider<HistoryRepository> historyRepositoryProvider,
      Provider<AnnotationRepository> annotationRepositoryProvider,
      Provider<HighlightCategoryRepository> highlightCategoryRepositoryProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<TexidiumLogger> loggerProvider) {
    // Only wraps the providers; no provider is queried until get runs.
    return new ReaderViewModelFactory_Factory(applicationProvider, bookProvider, bookManagerProvider, bookRepositoryProvider, historyRepositoryProvider, annotationRepositoryProvider, highlightCategoryRepositoryProvider, sharedPreferencesProvider, loggerProvider);
  }

  public static ReaderViewModelFactory newReaderViewModelFactory(Application application,
      LicensedBook book, BookManager bookManager, LicensedBookRepository bookRepository,
      HistoryRepository historyRepository, AnnotationRepository annotationRepository,
      HighlightCategoryRepository highlightCategoryRepository,
      SharedPreferences sharedPreferences, TexidiumLogger logger) {
    // Skips providers entirely and builds a factory from values the caller already has, using the
    // same argument order as provideInstance.
    return new ReaderViewModelFactory(application, book, bookManager, bookRepository, historyRepository, annotationRepository, highlightCategoryRepository, sharedPreferences, logger);
  }
}
