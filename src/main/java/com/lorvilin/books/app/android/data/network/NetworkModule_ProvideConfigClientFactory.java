/*
 * Builds a ConfigClient by resolving three providers, a Retrofit.Builder, a TexidiumLogger and
 * SharedPreferences, and passing their values to the NetworkModule's provideConfigClient. get()
 * forwards the stored providers to provideInstance, which calls each provider's get() and then
 * hands the values to proxyProvideConfigClient for the module call and the null check. Nothing is
 * cached, so each get() makes a new module call.
 */
package com.lorvilin.books.app.android.data.network;

import android.content.SharedPreferences;

import com.lorvilin.books.app.android.util.TexidiumLogger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideConfigClientFactory implements Factory<ConfigClient> {
  private final NetworkModule module;

  private final Provider<Retrofit.Builder> builderProvider;

  private final Provider<TexidiumLogger> loggerProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  public NetworkModule_ProvideConfigClientFactory(NetworkModule module,
      Provider<Retrofit.Builder> builderProvider, Provider<TexidiumLogger> loggerProvider,
      Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.builderProvider = builderProvider;
    this.loggerProvider = loggerProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public ConfigClient get() {
    return provideInstance(module, builderProvider, loggerProvider, preferencesProvider);
  }

  public static ConfigClient provideInstance(NetworkModule module,
      Provider<Retrofit.Builder> builderProvider, Provider<TexidiumLogger> loggerProvider,
      Provider<SharedPreferences> preferencesProvider) {
    // The three providers are resolved left to right, builder first, each time this runs; a
    // provider that throws stops the later ones from being resolved and the module from being
    // called.
    return proxyProvideConfigClient(module, builderProvider.get(), loggerProvider.get(), preferencesProvider.get());
  }

  public static NetworkModule_ProvideConfigClientFactory create(NetworkModule module,
      Provider<Retrofit.Builder> builderProvider, Provider<TexidiumLogger> loggerProvider,
      Provider<SharedPreferences> preferencesProvider) {
    return new NetworkModule_ProvideConfigClientFactory(module, builderProvider, loggerProvider, preferencesProvider);
  }

  public static ConfigClient proxyProvideConfigClient(NetworkModule instance,
      Retrofit.Builder builder, TexidiumLogger logger, SharedPreferences preferences) {
    // A null ConfigClient from the module is rejected here with NullPointerException.
    return Preconditions.checkNotNull(instance.provideConfigClient(builder, logger, preferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
