/*
 * Builds DictionaryViewModel objects from two providers. get delegates to provideInstance, which
 * takes a fresh client and checker from the providers and constructs a new view model on each
 * call; create wraps the providers, and newDictionaryViewModel builds from instances that are
 * already available. These instances come from a direct constructor call, so no activity retains
 * them the way ViewModelProviders does.
 */
package com.lorvilin.books.app.android.ui.reader;

import com.lorvilin.books.app.android.data.network.ConnectivityChecker;
import com.lorvilin.books.app.android.data.network.TexidiumApiClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DictionaryViewModel_Factory implements Factory<DictionaryViewModel> {
  private final Provider<TexidiumApiClient> texidiumApiClientProvider;

  private final Provider<ConnectivityChecker> connectivityCheckerProvider;

  public DictionaryViewModel_Factory(
      Provider<TexidiumApiClient> texidiumApiClientProvider,
      Provider<ConnectivityChecker> connectivityCheckerProvider) {
    this.texidiumApiClientProvider = texidiumApiClientProvider;
    this.connectivityCheckerProvider = connectivityCheckerProvider;
  }

  @Override
  public DictionaryViewModel get() {
    return provideInstance(texidiumApiClientProvider, connectivityCheckerProvider);
  }

  public static DictionaryViewModel provideInstance(
      Provider<TexidiumApiClient> texidiumApiClientProvider,
      Provider<ConnectivityChecker> connectivityCheckerProvider) {
    return new DictionaryViewModel(
        texidiumApiClientProvider.get(), connectivityCheckerProvider.get());
  }

  public static DictionaryViewModel_Factory create(
      Provider<TexidiumApiClient> texidiumApiClientProvider,
      Provider<ConnectivityChecker> connectivityCheckerProvider) {
    return new DictionaryViewModel_Factory(texidiumApiClientProvider, connectivityCheckerProvider);
  }

  public static DictionaryViewModel newDictionaryViewModel(
      TexidiumApiClient texidiumApiClient, ConnectivityChecker connectivityChecker) {
    return new DictionaryViewModel(texidiumApiClient, connectivityChecker);
  }
}
