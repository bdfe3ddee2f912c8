/*
 * Fills the viewModelFactory field of a HighlightsDialogFragment under Dagger's MembersInjector
 * contract. injectMembers pulls a value from the held Provider and hands it to the static
 * injectViewModelFactory, which writes the field directly, so the field must stay non-private.
 */
package com.lorvilin.books.app.android.ui.reader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HighlightsDialogFragment_MembersInjector
    implements MembersInjector<HighlightsDialogFragment> {
  private final Provider<ReaderViewModelFactory> viewModelFactoryProvider;

  public HighlightsDialogFragment_MembersInjector(
      Provider<ReaderViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<HighlightsDialogFragment> create(
      Provider<ReaderViewModelFactory> viewModelFactoryProvider) {
    return new HighlightsDialogFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(HighlightsDialogFragment instance) {
    // The provider is asked once per call, so whether fragments share one factory or get new ones
    // depends on the provider's scope.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(
      HighlightsDialogFragment instance, ReaderViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
