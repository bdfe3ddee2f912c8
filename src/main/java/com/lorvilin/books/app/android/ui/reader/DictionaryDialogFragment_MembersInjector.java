/*
 * Supplies a DictionaryDialogFragment's dependency: injectMembers takes a
 * DictionaryViewModelFactory from the provider and writes it directly into the fragment's
 * viewModelFactory field. Writing the field from this class requires that field to be non-private.
 */
package com.lorvilin.books.app.android.ui.reader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DictionaryDialogFragment_MembersInjector implements MembersInjector<DictionaryDialogFragment> {
  private final Provider<DictionaryViewModelFactory> viewModelFactoryProvider;

  public DictionaryDialogFragment_MembersInjector(
          Provider<DictionaryViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<DictionaryDialogFragment> create(
          Provider<DictionaryViewModelFactory> viewModelFactoryProvider) {
    return new DictionaryDialogFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(DictionaryDialogFragment instance) {
    // The provider is asked again on every call, so whether fragments share one factory depends on
    // that provider.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(
          DictionaryDialogFragment instance,
          DictionaryViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
