/*
 * Sets the two injected fields of HighlightCategoriesEditFragment: first the child fragment
 * injector its base class DaggerFragment needs, then the view model factory. Each call to
 * injectMembers asks both providers for a value.
 */
package com.lorvilin.books.app.android.ui.hlcategories;

import android.support.v4.app.Fragment;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class HighlightCategoriesEditFragment_MembersInjector
    implements MembersInjector<HighlightCategoriesEditFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<HighlightCategoriesViewModelFactory> viewModelFactoryProvider;

  public HighlightCategoriesEditFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<HighlightCategoriesViewModelFactory> viewModelFactoryProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<HighlightCategoriesEditFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<HighlightCategoriesViewModelFactory> viewModelFactoryProvider) {
    return new HighlightCategoriesEditFragment_MembersInjector(
        childFragmentInjectorProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(HighlightCategoriesEditFragment instance) {
    // The base class's field is filled first, then the fragment's own.
    DaggerFragment_MembersInjector.injectChildFragmentInjector(
        instance, childFragmentInjectorProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Plain field assignment, so viewModelFactory must stay non-private; after this the fragment can
   * build its view model in onActivityCreated.
   */
  public static void injectViewModelFactory(
      HighlightCategoriesEditFragment instance,
      HighlightCategoriesViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
