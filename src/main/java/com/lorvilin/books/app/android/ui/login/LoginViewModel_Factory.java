/*
 * Supplies LoginViewModel objects to Dagger from four providers: a user manager, shared
 * preferences, a connectivity checker and a config client. An instance made by create or by the
 * constructor only keeps the providers. Its get forwards them to provideInstance, which reads each
 * one and calls the view model constructor with the results. newLoginViewModel builds the same
 * object from values already in hand, and both paths pass the four dependencies in constructor
 * order.
 */
package com.lorvilin.books.app.android.ui.login;

import android.content.SharedPreferences;

import com.lorvilin.books.app.android.data.UserManager;
import com.lorvilin.books.app.android.data.network.ConfigClient;
import com.lorvilin.books.app.android.data.network.ConnectivityChecker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<UserManager> userManagerProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<ConnectivityChecker> connectivityCheckerProvider;

  private final Provider<ConfigClient> configClientProvider;

  public LoginViewModel_Factory(Provider<UserManager> userManagerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ConnectivityChecker> connectivityCheckerProvider,
      Provider<ConfigClient> configClientProvider) {
    this.userManagerProvider = userManagerProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.connectivityCheckerProvider = connectivityCheckerProvider;
    this.configClientProvider = configClientProvider;
  }

  @Override
  public LoginViewModel get() {
    // Each call yields a separate LoginViewModel, since nothing is stored between calls.
    return provideInstance(userManagerProvider, sharedPreferencesProvider, connectivityCheckerProvider, configClientProvider);
  }

  public static LoginViewModel provideInstance(Provider<UserManager> userManagerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ConnectivityChecker> connectivityCheckerProvider,
      Provider<ConfigClient> configClientProvider) {
    // The four provider reads happen in argument order, once per view model.
    return new LoginViewModel(userManagerProvider.get(), sharedPreferencesProvider.get(), connectivityCheckerProvider.get(), configClientProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<UserManager> userManagerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ConnectivityChecker> connectivityCheckerProvider,
      Provider<ConfigClient> configClientProvider) {
    return new LoginViewModel_Factory(userManagerProvider, sharedPreferencesProvider, connectivityCheckerProvider, configClientProvider);
  }

  public static LoginViewModel newLoginViewModel(UserManager userManager,
      SharedPreferences sharedPreferences, ConnectivityChecker connectivityChecker,
      ConfigClient configClient) {
    // Same construction as provideInstance but with no provider lookups, so the caller decides
    // where each value comes from.
    return new LoginViewModel(userManager, sharedPreferences, connectivityChecker, configClient);
  }
}
