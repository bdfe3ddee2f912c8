/*
 * Builds LoginViewModelFactory objects for Dagger from four providers: a user manager, shared
 * preferences, a connectivity checker and a config client. create only wraps the providers. Each
 * get call then hands them to provideInstance, which asks every provider for a value and passes
 * the four to the constructor. newLoginViewModelFactory skips providers and takes values the
 * caller already holds. Both builders pass the dependencies positionally, so their order must
 * match the constructor's parameter order.
 */
package com.lorvilin.books.app.android.ui.login;

import android.content.SharedPreferences;

import com.lorvilin.books.app.android.data.UserManager;
import com.lorvilin.books.app.android.data.network.ConfigClient;
import com.lorvilin.books.app.android.data.network.ConnectivityChecker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModelFactory_Factory implements Factory<LoginViewModelFactory> {
  private final Provider<UserManager> userManagerProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<ConnectivityChecker> connectivityCheckerProvider;

  private final Provider<ConfigClient> configClientProvider;

  public LoginViewModelFactory_Factory(Provider<UserManager> userManagerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ConnectivityChecker> connectivityCheckerProvider,
      Provider<ConfigClient> configClientProvider) {
    this.userManagerProvider = userManagerProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.connectivityCheckerProvider = connectivityCheckerProvider;
    this.configClientProvider = configClientProvider;
  }

  @Override
  public LoginViewModelFactory get() {
    // Nothing is cached here: every call goes back to the providers and returns a new factory
    // object. Whether the dependencies inside are shared depends on what each provider returns.
    return provideInstance(userManagerProvider, sharedPreferencesProvider, connectivityCheckerProvider, configClientProvider);
  }

  public static LoginViewModelFactory provideInstance(Provider<UserManager> userManagerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ConnectivityChecker> connectivityCheckerProvider,
      Provider<ConfigClient> configClientProvider) {
    // Each provider is read exactly once per factory built.
    return new LoginViewModelFactory(userManagerProvider.get(), sharedPreferencesProvider.get(), connectivityCheckerProvider.get(), configClientProvider.get());
  }

  public static LoginViewModelFactory_Factory create(Provider<UserManager> userManagerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ConnectivityChecker> connectivityCheckerProvider,
      Provider<ConfigClient> configClientProvider) {
    // Only stores the providers; none of them is read until get is called.
    return new LoginViewModelFactory_Factory(userManagerProvider, sharedPreferencesProvider, connectivityCheckerProvider, configClientProvider);
  }

  public static LoginViewModelFactory newLoginViewModelFactory(UserManager userManager,
      SharedPreferences sharedPreferences, ConnectivityChecker connectivityChecker,
      ConfigClient configClient) {
    return new LoginViewModelFactory(userManager, sharedPreferences, connectivityChecker, configClient);
  }
}
