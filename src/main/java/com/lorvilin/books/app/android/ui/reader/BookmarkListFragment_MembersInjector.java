/*
 * Sets the reader view model factory on a BookmarkListFragment for Dagger. create keeps the
 * provider, and each injectMembers call reads it and writes the package-visible field directly.
 */
package com.lorvilin.books.app.android.ui.reader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BookmarkListFragment_MembersInjector implements MembersInjector<BookmarkListFragment> {
  private final Provider<ReaderViewModelFactory> viewModelFactoryProvider;

  public BookmarkListFragment_MembersInjector(
      Provider<ReaderViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<BookmarkListFragment> create(
      Provider<ReaderViewModelFactory> viewModelFactoryProvider) {
    return new BookmarkListFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(BookmarkListFragment instance) {
    // Overwrites any factory already in the field, so a repeat call replaces the earlier one
    // rather than keeping it.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(BookmarkListFragment instance,
      ReaderViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
