/*
 * Dagger MembersInjector that fills BookListFragment's two injected fields, the SharedPreferences
 * and the LibraryViewModelFactory. injectMembers takes one value from each provider per call and
 * passes it to the matching static setter, which writes the field directly.
 * BookListFragment.onAttach reaches this through the user data component, and only when that
 * component exists.
 */
package com.lorvilin.books.app.android.ui.library;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BookListFragment_MembersInjector
    implements MembersInjector<BookListFragment> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<LibraryViewModelFactory> viewModelFactoryProvider;

  public BookListFragment_MembersInjector(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<LibraryViewModelFactory> viewModelFactoryProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<BookListFragment> create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<LibraryViewModelFactory> viewModelFactoryProvider) {
    return new BookListFragment_MembersInjector(sharedPreferencesProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(BookListFragment instance) {
    // SharedPreferences is written first; BookListFragment treats it being non-null as proof that
    // injection ran.
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectSharedPreferences(
      BookListFragment instance, SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }

  public static void injectViewModelFactory(
      BookListFragment instance, LibraryViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
