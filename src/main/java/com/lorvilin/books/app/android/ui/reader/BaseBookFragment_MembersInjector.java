/*
 * Fills BaseBookFragment's shared preferences and reader view model factory fields for Dagger.
 * create stores the two providers. injectMembers then reads each provider and assigns the value by
 * a direct field write, so both fields must be visible within this package. The static inject
 * methods let a caller set one field on its own.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseBookFragment_MembersInjector implements MembersInjector<BaseBookFragment> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<ReaderViewModelFactory> viewModelFactoryProvider;

  public BaseBookFragment_MembersInjector(Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ReaderViewModelFactory> viewModelFactoryProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<BaseBookFragment> create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ReaderViewModelFactory> viewModelFactoryProvider) {
    return new BaseBookFragment_MembersInjector(sharedPreferencesProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(BaseBookFragment instance) {
    // Preferences are set before the factory, and each call reads both providers again,
    // overwriting any values already in the fields.
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectSharedPreferences(BaseBookFragment instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }

  public static void injectViewModelFactory(BaseBookFragment instance,
      ReaderViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
