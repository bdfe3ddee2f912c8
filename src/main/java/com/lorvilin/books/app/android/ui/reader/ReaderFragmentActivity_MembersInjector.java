/*
 * Fills three fields of a ReaderFragmentActivity from Dagger providers: a logger, a view-model
 * factory and shared preferences. create only stores the providers; injectMembers then asks each
 * provider for a value and hands it to the matching static setter, which writes it straight into
 * the activity's field. The static setters can also be called on their own to set a single field.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.content.SharedPreferences;

import com.lorvilin.books.app.android.util.TexidiumLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReaderFragmentActivity_MembersInjector implements MembersInjector<ReaderFragmentActivity> {
  private final Provider<TexidiumLogger> lOGProvider;

  private final Provider<ReaderViewModelFactory> readerViewModelFactoryProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public ReaderFragmentActivity_MembersInjector(Provider<TexidiumLogger> lOGProvider,
      Provider<ReaderViewModelFactory> readerViewModelFactoryProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.lOGProvider = lOGProvider;
    this.readerViewModelFactoryProvider = readerViewModelFactoryProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  public static MembersInjector<ReaderFragmentActivity> create(
      Provider<TexidiumLogger> lOGProvider,
      Provider<ReaderViewModelFactory> readerViewModelFactoryProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new ReaderFragmentActivity_MembersInjector(lOGProvider, readerViewModelFactoryProvider, sharedPreferencesProvider);
  }

  @Override
  public void injectMembers(ReaderFragmentActivity instance) {
    // Values are fetched here, at injection time, not when the injector is built, and in the order
    // logger, factory, preferences.
    injectLOG(instance, lOGProvider.get());
    injectReaderViewModelFactory(instance, readerViewModelFactoryProvider.get());
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
  }

  public static void injectLOG(ReaderFragmentActivity instance, TexidiumLogger LOG) {
    // A plain field write, so this field on the activity cannot be private.
    instance.LOG = LOG;
  }

  public static void injectReaderViewModelFactory(ReaderFragmentActivity instance,
      ReaderViewModelFactory readerViewModelFactory) {
    instance.readerViewModelFactory = readerViewModelFactory;
  }

  public static void injectSharedPreferences(ReaderFragmentActivity instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }
}
