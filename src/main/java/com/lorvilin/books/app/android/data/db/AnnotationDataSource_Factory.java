/*
 * Builds AnnotationDataSource instances for Dagger from a provider of AnnotationDao and a provider
 * of Executor.
 */
package com.lorvilin.books.app.android.data.db;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class AnnotationDataSource_Factory implements Factory<AnnotationDataSource> {
  private final Provider<AnnotationDao> annotationDaoProvider;

  private final Provider<Executor> execProvider;

  public AnnotationDataSource_Factory(Provider<AnnotationDao> annotationDaoProvider,
      Provider<Executor> execProvider) {
    this.annotationDaoProvider = annotationDaoProvider;
    this.execProvider = execProvider;
  }

  /**
   * Queries both providers afresh on every call and returns a new AnnotationDataSource each time;
   * any scoping depends on the providers passed in.
   */
  @Override
  public AnnotationDataSource get() {
    return provideInstance(annotationDaoProvider, execProvider);
  }

  public static AnnotationDataSource provideInstance(Provider<AnnotationDao> annotationDaoProvider,
      Provider<Executor> execProvider) {
    return new AnnotationDataSource(annotationDaoProvider.get(), execProvider.get());
  }

  public static AnnotationDataSource_Factory create(Provider<AnnotationDao> annotationDaoProvider,
      Provider<Executor> execProvider) {
    return new AnnotationDataSource_Factory(annotationDaoProvider, execProvider);
  }

  /**
   * Skips the providers and constructs the data source directly from instances the caller already
   * holds.
   */
  public static AnnotationDataSource newAnnotationDataSource(AnnotationDao annotationDao,
      Executor exec) {
    return new AnnotationDataSource(annotationDao, exec);
  }
}
