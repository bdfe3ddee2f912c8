/*
 * Supplies a Retrofit.Builder by asking the NetworkModule for one, built around an OkHttpClient
 * drawn from a provider. get() delegates to the static provideInstance, which resolves the client
 * and hands it to proxyProvideApiRetrofitBuilder, where the module call is checked for null.
 */
package com.lorvilin.books.app.android.data.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideApiRetrofitBuilderFactory implements Factory<Retrofit.Builder> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> clientProvider;

  public NetworkModule_ProvideApiRetrofitBuilderFactory(NetworkModule module,
      Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public Retrofit.Builder get() {
    return provideInstance(module, clientProvider);
  }

  public static Retrofit.Builder provideInstance(NetworkModule module,
      Provider<OkHttpClient> clientProvider) {
    // The client is fetched from its provider on each call, and this class caches nothing between
    // calls.
    return proxyProvideApiRetrofitBuilder(module, clientProvider.get());
  }

  public static NetworkModule_ProvideApiRetrofitBuilderFactory create(NetworkModule module,
      Provider<OkHttpClient> clientProvider) {
    return new NetworkModule_ProvideApiRetrofitBuilderFactory(module, clientProvider);
  }

  public static Retrofit.Builder proxyProvideApiRetrofitBuilder(NetworkModule instance,
      OkHttpClient client) {
    // A null result from the module throws NullPointerException with this message instead of being
    // passed on.
    return Preconditions.checkNotNull(instance.provideApiRetrofitBuilder(client), "Cannot return null from a non-@Nullable @Provides method");
  }
}
