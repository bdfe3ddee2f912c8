/*
 * Fills the injected fields of a LibraryActivity from five Dagger Providers: the logger, shared
 * preferences, connectivity checker, book manager and view model factory. injectMembers resolves
 * each provider and hands the value to a static setter that writes straight into the activity's
 * field, so those fields must be reachable from this package and not private. The static setters
 * can also be called on their own to set a single field.
 */
package com.lorvilin.books.app.android.ui.library;

import android.content.SharedPreferences;

import com.lorvilin.books.app.android.data.BookManager;
import com.lorvilin.books.app.android.data.network.ConnectivityChecker;
import com.lorvilin.books.app.android.util.TexidiumLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LibraryActivity_MembersInjector implements MembersInjector<LibraryActivity> {
  // Providers are stored unresolved and asked again on every injectMembers call, so their scoping
  // decides whether two activities share the same instances.
  private final Provider<TexidiumLogger> lOGProvider;

  private final Provider<SharedPreferences> mPreferencesProvider;

  private final Provider<ConnectivityChecker> connectivityCheckerProvider;

  private final Provider<BookManager> bookManagerProvider;

  private final Provider<LibraryViewModelFactory> viewModelFactoryProvider;

  public LibraryActivity_MembersInjector(
      Provider<TexidiumLogger> lOGProvider,
      Provider<SharedPreferences> mPreferencesProvider,
      Provider<ConnectivityChecker> connectivityCheckerProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<LibraryViewModelFactory> viewModelFactoryProvider) {
    this.lOGProvider = lOGProvider;
    this.mPreferencesProvider = mPreferencesProvider;
    this.connectivityCheckerProvider = connectivityCheckerProvider;
    this.bookManagerProvider = bookManagerProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  // Same as the constructor, exposed as a static factory that returns the MembersInjector
  // interface.
  public static MembersInjector<LibraryActivity> create(
      Provider<TexidiumLogger> lOGProvider,
      Provider<SharedPreferences> mPreferencesProvider,
      Provider<ConnectivityChecker> connectivityCheckerProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<LibraryViewModelFactory> viewModelFactoryProvider) {
    return new LibraryActivity_MembersInjector(
        lOGProvider,
        mPreferencesProvider,
        connectivityCheckerProvider,
        bookManagerProvider,
        viewModelFactoryProvider);
  }

  // Must run before the activity uses any of these fields; the fields are assigned in declaration
  // order, so a provider that throws leaves the later fields unset.
  @Override
  public void injectMembers(LibraryActivity instance) {
    injectLOG(instance, lOGProvider.get());
    injectMPreferences(instance, mPreferencesProvider.get());
    injectConnectivityChecker(instance, connectivityCheckerProvider.get());
    injectBookManager(instance, bookManagerProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  // Writes the value as given, null included, with no checks; the other setters below behave the
  // same way.
  public static void injectLOG(LibraryActivity instance, TexidiumLogger LOG) {
    instance.LOG = LOG;
  }

  public static void injectMPreferences(LibraryActivity instance, SharedPreferences mPreferences) {
    instance.mPreferences = mPreferences;
  }

  public static void injectConnectivityChecker(
      LibraryActivity instance, ConnectivityChecker connectivityChecker) {
    instance.connectivityChecker = connectivityChecker;
  }

  public static void injectBookManager(LibraryActivity instance, BookManager bookManager) {
    instance.bookManager = bookManager;
  }

  public static void injectViewModelFactory(
      LibraryActivity instance, LibraryViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
