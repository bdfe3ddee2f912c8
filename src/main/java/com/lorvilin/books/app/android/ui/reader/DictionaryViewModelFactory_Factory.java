/*
 * Builds DictionaryViewModelFactory objects from two providers. get delegates to provideInstance,
 * which takes one client and one checker from the providers on each call, so every get constructs
 * a new factory. create wraps the providers, and newDictionaryViewModelFactory builds a factory
 * directly from instances that are already available.
 */
package com.lorvilin.books.app.android.ui.reader;

import com.lorvilin.books.app.android.data.network.ConnectivityChecker;
import com.lorvilin.books.app.android.data.network.TexidiumApiClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DictionaryViewModelFactory_Factory implements Factory<DictionaryViewModelFactory> {
  private final Provider<TexidiumApiClient> texidiumApiClientProvider;

  private final Provider<ConnectivityChecker> connectivityCheckerProvider;

  public DictionaryViewModelFactory_Factory(
      Provider<TexidiumApiClient> texidiumApiClientProvider,
      Provider<ConnectivityChecker> connectivityCheckerProvider) {
    this.texidiumApiClientProvider = texidiumApiClientProvider;
    this.connectivityCheckerProvider = connectivityCheckerProvider;
  }

  @Override
  public DictionaryViewModelFactory get() {
    return provideInstance(texidiumApiClientProvider, connectivityCheckerProvider);
  }

  /**
   * The providers are asked in argument order, client first, then checker.
   */
  public static DictionaryViewModelFactory provideInstance(
      Provider<TexidiumApiClient> texidiumApiClientProvider,
      Provider<ConnectivityChecker> connectivityCheckerProvider) {
    return new DictionaryViewModelFactory(
        texidiumApiClientProvider.get(), connectivityCheckerProvider.get());
  }

  public static DictionaryViewModelFactory_Factory create(
      Provider<TexidiumApiClient> texidiumApiClientProvider,
      Provider<ConnectivityChecker> connectivityCheckerProvider) {
    return new DictionaryViewModelFactory_Factory(
        texidiumApiClientProvider, connectivityCheckerProvider);
  }

  public static DictionaryViewModelFactory newDictionaryViewModelFactory(
      TexidiumApiClient texidiumApiClient, ConnectivityChecker connectivityChecker) {
    return new DictionaryViewModelFactory(texidiumApiClient, connectivityChecker);
  }
}
