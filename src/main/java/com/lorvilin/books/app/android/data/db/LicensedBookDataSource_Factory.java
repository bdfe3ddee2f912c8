/*
 * Dagger factory for LicensedBookDataSource. get() takes a DAO and an executor from the two
 * providers and builds a new instance on each call, so any sharing depends on how the providers
 * are scoped. create wraps the providers into a factory, and newLicensedBookDataSource builds
 * directly from ready values.
 */
package com.lorvilin.books.app.android.data.db;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

/**
 * A creator is used to invoke the {@link LicensedBookDataSource}
 * constructor in a way that is compatible with Dagger.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LicensedBookDataSource_Factory implements Factory<LicensedBookDataSource> {
  @SuppressWarnings("WeakerAccess")
  private final Provider<LicensedBookDao> licensedBookDaoProvider;

  @SuppressWarnings("WeakerAccess")
  private final Provider<Executor> execProvider;

  @SuppressWarnings("WeakerAccess")
  public LicensedBookDataSource_Factory(
      Provider<LicensedBookDao> licensedBookDaoProvider, Provider<Executor> execProvider) {
    this.licensedBookDaoProvider = licensedBookDaoProvider;
    this.execProvider = execProvider;
  }

  @Override
  public LicensedBookDataSource get() {
    return
        provideInstance(licensedBookDaoProvider, execProvider);
  }

  public static LicensedBookDataSource provideInstance(
      Provider<LicensedBookDao> licensedBookDaoProvider, Provider<Executor> execProvider) {
    // Each call asks both providers again, and the providers decide whether the DAO or executor is
    // shared.
    return new LicensedBookDataSource(licensedBookDaoProvider.get(), execProvider.get());
  }

  public static LicensedBookDataSource_Factory create(
      Provider<LicensedBookDao> licensedBookDaoProvider, Provider<Executor> execProvider) {
    return new LicensedBookDataSource_Factory(licensedBookDaoProvider, execProvider);
  }

  public static LicensedBookDataSource newLicensedBookDataSource(
      LicensedBookDao licensedBookDao, Executor exec) {
    return new LicensedBookDataSource(licensedBookDao, exec);
  }
}
