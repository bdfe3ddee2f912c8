/*
 * Sets TocFragment's viewModelFactory field from a provider. create wraps a provider in a new
 * injector. injectMembers gets one factory from the provider on each call and hands it to the
 * static injectViewModelFactory, which assigns the field.
 */
package com.lorvilin.books.app.android.ui.reader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TocFragment_MembersInjector implements MembersInjector<TocFragment> {
  private final Provider<ReaderViewModelFactory> viewModelFactoryProvider;

  public TocFragment_MembersInjector(Provider<ReaderViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<TocFragment> create(
      Provider<ReaderViewModelFactory> viewModelFactoryProvider) {
    return new TocFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(TocFragment instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(
      TocFragment instance, ReaderViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
