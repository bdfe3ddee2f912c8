/*
 * Supplies a Retrofit.Builder from the NetworkModule's provideFileDownloadRetrofitBuilder, which
 * takes no arguments, so the factory holds only the module.
 */
package com.lorvilin.books.app.android.data.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideFileDownloadRetrofitBuilderFactory implements Factory<Retrofit.Builder> {
  private final NetworkModule module;

  public NetworkModule_ProvideFileDownloadRetrofitBuilderFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public Retrofit.Builder get() {
    return provideInstance(module);
  }

  public static Retrofit.Builder provideInstance(NetworkModule module) {
    // No provider is resolved here, and no OkHttpClient is passed in, so the call goes straight to
    // the module.
    return proxyProvideFileDownloadRetrofitBuilder(module);
  }

  public static NetworkModule_ProvideFileDownloadRetrofitBuilderFactory create(NetworkModule module) {
    return new NetworkModule_ProvideFileDownloadRetrofitBuilderFactory(module);
  }

  public static Retrofit.Builder proxyProvideFileDownloadRetrofitBuilder(NetworkModule instance) {
    // A null builder from the module raises NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideFileDownloadRetrofitBuilder(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
