/*
 * Dagger Factory that builds ConfigClient from three providers. get() takes the current value from
 * each provider and calls the constructor, so every call returns a new ConfigClient; no instance
 * is cached here. create wraps a set of providers in a factory, and newConfigClient builds a
 * ConfigClient from dependencies that are already resolved.
 */
package com.lorvilin.books.app.android.data.network;

import android.content.SharedPreferences;

import com.lorvilin.books.app.android.util.TexidiumLogger;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ConfigClient_Factory implements Factory<ConfigClient> {
  /**
   * Source of the Retrofit.Builder handed to the constructor; ConfigClient sets its base URL
   * later.
   */
  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  private final Provider<TexidiumLogger> loggerProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public ConfigClient_Factory(
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<TexidiumLogger> loggerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.retrofitBuilderProvider = retrofitBuilderProvider;
    this.loggerProvider = loggerProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public ConfigClient get() {
    return provideInstance(retrofitBuilderProvider, loggerProvider, sharedPreferencesProvider);
  }

  /**
   * Static form of get(): each provider's get() runs once, in constructor-argument order.
   */
  public static ConfigClient provideInstance(
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<TexidiumLogger> loggerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new ConfigClient(
        retrofitBuilderProvider.get(), loggerProvider.get(), sharedPreferencesProvider.get());
  }

  /**
   * Only stores the providers; no dependency is resolved until get().
   */
  public static ConfigClient_Factory create(
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<TexidiumLogger> loggerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new ConfigClient_Factory(
        retrofitBuilderProvider, loggerProvider, sharedPreferencesProvider);
  }

  public static ConfigClient newConfigClient(
      Retrofit.Builder retrofitBuilder,
      TexidiumLogger LOG,
      SharedPreferences sharedPreferences) {
    return new ConfigClient(retrofitBuilder, LOG, sharedPreferences);
  }
}
