/*
 * Supplies a Retrofit.Builder by passing an OkHttpClient from a provider to the NetworkModule's
 * provideGenericRetrofitBuilder. The path runs get(), then provideInstance, which resolves the
 * client, then proxyProvideGenericRetrofitBuilder, which calls the module and rejects null.
 */
package com.lorvilin.books.app.android.data.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideGenericRetrofitBuilderFactory implements Factory<Retrofit.Builder> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> clientProvider;

  public NetworkModule_ProvideGenericRetrofitBuilderFactory(NetworkModule module,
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
    // The client provider is asked for a client on every call; this factory keeps no builder
    // between calls.
    return proxyProvideGenericRetrofitBuilder(module, clientProvider.get());
  }

  public static NetworkModule_ProvideGenericRetrofitBuilderFactory create(NetworkModule module,
      Provider<OkHttpClient> clientProvider) {
    return new NetworkModule_ProvideGenericRetrofitBuilderFactory(module, clientProvider);
  }

  public static Retrofit.Builder proxyProvideGenericRetrofitBuilder(NetworkModule instance,
      OkHttpClient client) {
    // Throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(instance.provideGenericRetrofitBuilder(client), "Cannot return null from a non-@Nullable @Provides method");
  }
}
