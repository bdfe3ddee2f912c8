/*
 * Supplies ReaderViewModel objects through Dagger's Factory interface and draws its nine
 * constructor arguments from providers. Providers are stored at construction or through create.
 * Every get call routes through provideInstance, which pulls one value from each provider and
 * constructs a fresh ReaderViewModel, so this class keeps no instance between calls.
 * newReaderViewModel does the same construction from plain values, for callers that resolve the
 * dependencies themselves.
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
 * Its only instance state is the nine providers below, fixed at construction, so one object can
 * serve any number of get calls.
 */
public final class ReaderViewModel_Factory implements Factory<ReaderViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<LicensedBook> bookProvider;

  private final Provider<BookManager> bookManagerProvider;

  private final Provider<LicensedBookRepository> bookRepositoryProvider;

  private final Provider<HistoryRepository> historyRepositoryProvider;

  private final Provider<AnnotationRepository> annotationRepositoryProvider;

  private final Provider<HighlightCategoryRepository> highlightCategoryRepositoryProvider;

  /**
   * SharedPreferences and the logger come through providers just as the repositories do, so each
   * view model receives whatever those providers return at build time.
   */
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<TexidiumLogger> loggerProvider;

  public ReaderViewModel_Factory(Provider<Application> applicationProvider,
      Provider<LicensedBook> bookProvider, Provider<BookManager> bookManagerProvider,
      Provider<LicensedBookRepository> bookRepositoryProvider,
      Provider<HistoryRepository> historyRepositoryProvider,
      Provider<AnnotationRepository> annotationRepositoryProvider,
      Provider<HighlightCategoryRepository> highlightCategoryRepositoryProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<TexidiumLogger> loggerProvider) {
    // Each assignment copies a reference with no null check, so a missing provider shows up only
    // later, when get dereferences it.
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
  public ReaderViewModel get() {
    // Each call yields a new view model, because provideInstance always invokes the constructor.
    return provideInstance(applicationProvider, bookProvider, bookManagerProvider, bookRepositoryProvider, historyRepositoryProvider, annotationRepositoryProvider, highlightCategoryRepositoryProvider, sharedPreferencesProvider, loggerProvider);
  }

  public static ReaderViewModel provideInstance(Provider<Application> applicationProvider,
      Provider<LicensedBook> bookProvider, Provider<BookManager> bookManagerProvider,
      Provider<LicensedBookRepository> bookRepositoryProvider,
      Provider<HistoryRepository> historyRepositoryProvider,
      Provider<AnnotationRepository> annotationRepositoryProvider,
      Provider<HighlightCategoryRepository> highlightCategoryRepositoryProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<TexidiumLogger> loggerProvider) {
    // Providers are queried from left to right, one get each, and the values are passed by
    // position, so this order has to mirror the ReaderViewModel constructor.
    return new ReaderViewModel(applicationProvider.get(), bookProvider.get(), bookManagerProvider.get(), bookRepositoryProvider.get(), historyRepositoryProvider.get(), annotationRepositoryProvider.get(), highlightCategoryRepositoryProvider.get(), sharedPreferencesProvider.get(), loggerProvider.get());
  }

  public static ReaderViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<LicensedBook> bookProvider, Provider<BookManager> bookManagerProvider,
      Provider<LicensedBookRepository> bookRepositoryProvider,
      Provider<HistoryRepository> historyRepositoryProvider,
      Provider<AnnotationRepository> annotationRepositoryProvider,
      Provider<HighlightCategoryRepository> highlightCategoryRepositoryProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<TexidiumLogger> loggerProvider) {
    // Creating the factory does not touch any provider; that work waits until get is called.
    return new ReaderViewModel_Factory(applicationProvider, bookProvider, bookManagerProvider, bookRepositoryProvider, historyRepositoryProvider, annotationRepositoryProvider, highlightCategoryRepositoryProvider, sharedPreferencesProvider, loggerProvider);
  }

  public static ReaderViewModel newReaderViewModel(Application application, LicensedBook book,
      BookManager bookManager, LicensedBookRepository bookRepository,
      HistoryRepository historyRepository, AnnotationRepository annotationRepository,
      HighlightCategoryRepository highlightCategoryRepository,
      SharedPreferences sharedPreferences, TexidiumLogger logger) {
    // Makes the same constructor call as provideInstance but with values already resolved, so no
    // provider is involved.
    return new ReaderViewModel(application, book, bookManager, bookRepository, historyRepository, annotationRepository, highlightCategoryRepository, sharedPreferences, logger);
  }
}
