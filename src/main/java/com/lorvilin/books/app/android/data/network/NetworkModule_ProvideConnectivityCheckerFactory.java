/*
 * Supplies a ConnectivityChecker by passing the Application from a provider to the NetworkModule's
 * provideConnectivityChecker. get() goes through provideInstance, which resolves the Application,
 * and then proxyProvideConnectivityChecker, which makes the module call and rejects a null result.
 */
package com.lorvilin.books.app.android.data.network;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideConnectivityCheckerFactory implements Factory<ConnectivityChecker> {
  private final NetworkModule module;

  private final Provider<Application> applicationProvider;

  public NetworkModule_ProvideConnectivityCheckerFactory(NetworkModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ConnectivityChecker get() {
    return provideInstance(module, applicationProvider);
  }

  public static ConnectivityChecker provideInstance(NetworkModule module,
      Provider<Application> applicationProvider) {
    // Each get() resolves the Application and calls the module again; this class keeps no checker
    // between calls.
    return proxyProvideConnectivityChecker(module, applicationProvider.get());
  }

  public static NetworkModule_ProvideConnectivityCheckerFactory create(NetworkModule module,
      Provider<Application> applicationProvider) {
    return new NetworkModule_ProvideConnectivityCheckerFactory(module, applicationProvider);
  }

  public static ConnectivityChecker proxyProvideConnectivityChecker(NetworkModule instance,
      Application application) {
    // Throws NullPointerException with this message when the module returns null.
    return Preconditions.checkNotNull(instance.provideConnectivityChecker(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
