/*
 * Supplies an OkHttpClient by giving the NetworkModule's provideGenericOkHttpClient an
 * HttpLoggingInterceptor drawn from a provider. get() calls provideInstance, which resolves the
 * interceptor, and proxyProvideGenericOkHttpClient then makes the module call and checks the
 * client for null.
 */
package com.lorvilin.books.app.android.data.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class NetworkModule_ProvideGenericOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  /**
   * The logging interceptor is the only injected input of this client; it is resolved on each
   * get(), not at construction.
   */
  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  public NetworkModule_ProvideGenericOkHttpClientFactory(NetworkModule module,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    this.module = module;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideInstance(module, loggingInterceptorProvider);
  }

  public static OkHttpClient provideInstance(NetworkModule module,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    return proxyProvideGenericOkHttpClient(module, loggingInterceptorProvider.get());
  }

  public static NetworkModule_ProvideGenericOkHttpClientFactory create(NetworkModule module,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    return new NetworkModule_ProvideGenericOkHttpClientFactory(module, loggingInterceptorProvider);
  }

  public static OkHttpClient proxyProvideGenericOkHttpClient(NetworkModule instance,
      HttpLoggingInterceptor loggingInterceptor) {
    // A null client from the module stops here with NullPointerException rather than reaching
    // callers.
    return Preconditions.checkNotNull(instance.provideGenericOkHttpClient(loggingInterceptor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
