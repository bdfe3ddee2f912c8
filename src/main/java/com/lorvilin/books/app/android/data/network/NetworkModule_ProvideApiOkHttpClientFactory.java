/*
 * Dagger Factory that produces the Api OkHttpClient by delegating to
 * NetworkModule.provideApiOkHttpClient. Each get() asks every provider for its current value, in
 * the order logging interceptor, auth interceptor, IdentityClient, logger, and passes them to the
 * module method; nothing is cached here. A null return from the module method is turned into a
 * NullPointerException carrying the message given below.
 */
package com.lorvilin.books.app.android.data.network;

import com.lorvilin.books.app.android.util.TexidiumLogger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class NetworkModule_ProvideApiOkHttpClientFactory
    implements Factory<OkHttpClient> {
  /**
   * The module instance whose provideApiOkHttpClient method is invoked.
   */
  private final NetworkModule module;

  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  private final Provider<Interceptor> interceptorProvider;

  private final Provider<IdentityClient> identityClientProvider;

  private final Provider<TexidiumLogger> loggerProvider;

  public NetworkModule_ProvideApiOkHttpClientFactory(
      NetworkModule module,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<Interceptor> interceptorProvider,
      Provider<IdentityClient> identityClientProvider,
      Provider<TexidiumLogger> loggerProvider) {
    this.module = module;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.interceptorProvider = interceptorProvider;
    this.identityClientProvider = identityClientProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideInstance(
        module,
        loggingInterceptorProvider,
        interceptorProvider,
        identityClientProvider,
        loggerProvider);
  }

  /**
   * Static form of get(), usable without a factory instance; each provider is asked exactly once.
   */
  public static OkHttpClient provideInstance(
      NetworkModule module,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<Interceptor> interceptorProvider,
      Provider<IdentityClient> identityClientProvider,
      Provider<TexidiumLogger> loggerProvider) {
    return proxyProvideApiOkHttpClient(module, loggingInterceptorProvider.get(),
        interceptorProvider.get(), identityClientProvider.get(), loggerProvider.get());
  }

  /**
   * Only stores the module and providers; no dependency is resolved until get().
   */
  public static NetworkModule_ProvideApiOkHttpClientFactory create(
      NetworkModule module,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<Interceptor> interceptorProvider,
      Provider<IdentityClient> identityClientProvider,
      Provider<TexidiumLogger> loggerProvider) {
    return new NetworkModule_ProvideApiOkHttpClientFactory(
        module,
        loggingInterceptorProvider,
        interceptorProvider,
        identityClientProvider,
        loggerProvider);
  }

  /**
   * Calls the module method with dependencies that are already resolved, then applies the null
   * check.
   */
  public static OkHttpClient proxyProvideApiOkHttpClient(
      NetworkModule instance,
      HttpLoggingInterceptor logging,
      Interceptor authInterceptor,
      IdentityClient identityClient,
      TexidiumLogger LOG) {
    return Preconditions.checkNotNull(
        instance.provideApiOkHttpClient(logging, authInterceptor, identityClient, LOG), "Cannot return null from a non-@Nullable @Provides method");
  }
}
