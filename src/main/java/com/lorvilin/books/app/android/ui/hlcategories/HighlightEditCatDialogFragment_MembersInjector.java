package com.lorvilin.books.app.android.ui.hlcategories;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector for the edit dialog. injectMembers asks the provider for one factory on
 * each call and assigns it to the fragment's package-private viewModelFactory field. The static
 * injectViewModelFactory makes the same assignment from a value that is already resolved.
 */
public final class HighlightEditCatDialogFragment_MembersInjector implements MembersInjector<HighlightEditCatDialogFragment> {
  private final Provider<HighlightCategoriesViewModelFactory> viewModelFactoryProvider;

  public HighlightEditCatDialogFragment_MembersInjector(
      Provider<HighlightCategoriesViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<HighlightEditCatDialogFragment> create(
      Provider<HighlightCategoriesViewModelFactory> viewModelFactoryProvider) {
    return new HighlightEditCatDialogFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(HighlightEditCatDialogFragment instance) {
    // The provider is queried on every injection, so whether two dialogs share a factory depends
    // on that provider.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(HighlightEditCatDialogFragment instance,
      HighlightCategoriesViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
