/*
 * Builds a TexidiumApiClient from a Retrofit.Builder, a ConfigClient, a TexidiumLogger and
 * SharedPreferences by passing them to the NetworkModule's provideTexidiumApiClient. Each input is
 * stored as a provider and resolved only inside provideInstance, which get() calls with the stored
 * providers. proxyProvideTexidiumApiClient makes the module call and rejects a null result. No
 * instance is kept, so each get() resolves all four providers and calls the module again.
 */
package com.lorvilin.books.app.android.data.network;

import android.content.SharedPreferences;

import com.lorvilin.books.app.android.util.TexidiumLogger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideTexidiumApiClientFactory implements Factory<TexidiumApiClient> {
  private final NetworkModule module;

  private final Provider<Retrofit.Builder> builderProvider;

  /**
   * Holds a provider, not a ConfigClient, so the config client is resolved only when get() runs.
   */
  private final Provider<ConfigClient> configClientProvider;

  private final Provider<TexidiumLogger> loggerProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  public NetworkModule_ProvideTexidiumApiClientFactory(NetworkModule module,
      Provider<Retrofit.Builder> builderProvider, Provider<ConfigClient> configClientProvider,
      Provider<TexidiumLogger> loggerProvider, Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.builderProvider = builderProvider;
    this.configClientProvider = configClientProvider;
    this.loggerProvider = loggerProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public TexidiumApiClient get() {
    return provideInstance(module, builderProvider, configClientProvider, loggerProvider, preferencesProvider);
  }

  public static TexidiumApiClient provideInstance(NetworkModule module,
      Provider<Retrofit.Builder> builderProvider, Provider<ConfigClient> configClientProvider,
      Provider<TexidiumLogger> loggerProvider, Provider<SharedPreferences> preferencesProvider) {
    // Resolved left to right, builder first; a provider that throws leaves the later ones
    // unresolved and the module uncalled.
    return proxyProvideTexidiumApiClient(module, builderProvider.get(), configClientProvider.get(), loggerProvider.get(), preferencesProvider.get());
  }

  public static NetworkModule_ProvideTexidiumApiClientFactory create(NetworkModule module,
      Provider<Retrofit.Builder> builderProvider, Provider<ConfigClient> configClientProvider,
      Provider<TexidiumLogger> loggerProvider, Provider<SharedPreferences> preferencesProvider) {
    return new NetworkModule_ProvideTexidiumApiClientFactory(module, builderProvider, configClientProvider, loggerProvider, preferencesProvider);
  }

  public static TexidiumApiClient proxyProvideTexidiumApiClient(NetworkModule instance,
      Retrofit.Builder builder, ConfigClient configClient, TexidiumLogger logger,
      SharedPreferences preferences) {
    // Null from the module raises NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideTexidiumApiClient(builder, configClient, logger, preferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
