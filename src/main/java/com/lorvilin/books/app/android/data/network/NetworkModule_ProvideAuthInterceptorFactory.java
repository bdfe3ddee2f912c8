/*
 * Supplies an OkHttp Interceptor by passing SharedPreferences from a provider to the
 * NetworkModule's provideAuthInterceptor. A call runs get(), then provideInstance, then
 * proxyProvideAuthInterceptor, where the module's result is checked against null.
 */
package com.lorvilin.books.app.android.data.network;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;

public final class NetworkModule_ProvideAuthInterceptorFactory implements Factory<Interceptor> {
  private final NetworkModule module;

  private final Provider<SharedPreferences> preferencesProvider;

  public NetworkModule_ProvideAuthInterceptorFactory(NetworkModule module,
      Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public Interceptor get() {
    return provideInstance(module, preferencesProvider);
  }

  public static Interceptor provideInstance(NetworkModule module,
      Provider<SharedPreferences> preferencesProvider) {
    // The preferences are resolved only when get() runs, not when the factory is built, so
    // construction needs only the provider object and not a ready SharedPreferences instance.
    return proxyProvideAuthInterceptor(module, preferencesProvider.get());
  }

  public static NetworkModule_ProvideAuthInterceptorFactory create(NetworkModule module,
      Provider<SharedPreferences> preferencesProvider) {
    return new NetworkModule_ProvideAuthInterceptorFactory(module, preferencesProvider);
  }

  public static Interceptor proxyProvideAuthInterceptor(NetworkModule instance,
      SharedPreferences preferences) {
    // Fails with NullPointerException carrying this message if the module returns null.
    return Preconditions.checkNotNull(instance.provideAuthInterceptor(preferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
