/*
 * Injects the ReaderViewModelFactory into a HistoryListFragment's viewModelFactory field.
 * injectMembers draws one value from the provider per call and writes it through the static
 * injectViewModelFactory, which can also be called directly with a ready factory.
 */
package com.lorvilin.books.app.android.ui.reader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HistoryListFragment_MembersInjector implements MembersInjector<HistoryListFragment> {
  private final Provider<ReaderViewModelFactory> viewModelFactoryProvider;

  public HistoryListFragment_MembersInjector(
      Provider<ReaderViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<HistoryListFragment> create(
      Provider<ReaderViewModelFactory> viewModelFactoryProvider) {
    return new HistoryListFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(HistoryListFragment instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(HistoryListFragment instance,
      ReaderViewModelFactory viewModelFactory) {
    // The field is assigned directly, so it must remain non-private in HistoryListFragment.
    instance.viewModelFactory = viewModelFactory;
  }
}
