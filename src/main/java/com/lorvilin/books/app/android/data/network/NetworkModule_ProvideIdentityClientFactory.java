/*
 * Builds an IdentityClient from five inputs, the Application, a Retrofit.Builder, a ConfigClient,
 * a TexidiumLogger and SharedPreferences, each held as a provider and resolved only when get()
 * runs. get() passes the stored providers to provideInstance, which resolves them and calls
 * proxyProvideIdentityClient, where the NetworkModule's provideIdentityClient is invoked and its
 * result checked against null. Because one input is a ConfigClient, getting an IdentityClient
 * first resolves that ConfigClient through its own provider.
 */
package com.lorvilin.books.app.android.data.network;

import android.app.Application;
import android.content.SharedPreferences;

import com.lorvilin.books.app.android.util.TexidiumLogger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideIdentityClientFactory implements Factory<IdentityClient> {
  private final NetworkModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<Retrofit.Builder> builderProvider;

  private final Provider<ConfigClient> configClientProvider;

  private final Provider<TexidiumLogger> loggerProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  public NetworkModule_ProvideIdentityClientFactory(NetworkModule module,
      Provider<Application> applicationProvider, Provider<Retrofit.Builder> builderProvider,
      Provider<ConfigClient> configClientProvider, Provider<TexidiumLogger> loggerProvider,
      Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.builderProvider = builderProvider;
    this.configClientProvider = configClientProvider;
    this.loggerProvider = loggerProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public IdentityClient get() {
    return provideInstance(module, applicationProvider, builderProvider, configClientProvider, loggerProvider, preferencesProvider);
  }

  public static IdentityClient provideInstance(NetworkModule module,
      Provider<Application> applicationProvider, Provider<Retrofit.Builder> builderProvider,
      Provider<ConfigClient> configClientProvider, Provider<TexidiumLogger> loggerProvider,
      Provider<SharedPreferences> preferencesProvider) {
    // Providers are resolved left to right, Application first; since the ConfigClient provider is
    // resolved here, any failure in obtaining the ConfigClient surfaces from this call before the
    // module is reached.
    return proxyProvideIdentityClient(module, applicationProvider.get(), builderProvider.get(), configClientProvider.get(), loggerProvider.get(), preferencesProvider.get());
  }

  public static NetworkModule_ProvideIdentityClientFactory create(NetworkModule module,
      Provider<Application> applicationProvider, Provider<Retrofit.Builder> builderProvider,
      Provider<ConfigClient> configClientProvider, Provider<TexidiumLogger> loggerProvider,
      Provider<SharedPreferences> preferencesProvider) {
    return new NetworkModule_ProvideIdentityClientFactory(module, applicationProvider, builderProvider, configClientProvider, loggerProvider, preferencesProvider);
  }

  public static IdentityClient proxyProvideIdentityClient(NetworkModule instance,
      Application application, Retrofit.Builder builder, ConfigClient configClient,
      TexidiumLogger logger, SharedPreferences preferences) {
    // The arguments go in provideIdentityClient's parameter order: application, builder,
    // configClient, logger, preferences. A null result throws NullPointerException with this
    // message.
    return Preconditions.checkNotNull(instance.provideIdentityClient(application, builder, configClient, logger, preferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
