/*
 * Builds HighlightCategoryDataSource instances for Dagger from two providers, one for the DAO and
 * one for the Executor. get() asks each provider for a value on every call and passes both to the
 * constructor, so whether instances share a DAO or executor depends on how the providers are
 * scoped. create() wraps the providers in a factory, and newHighlightCategoryDataSource() builds
 * directly from ready values.
 */
package com.lorvilin.books.app.android.data.db;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class HighlightCategoryDataSource_Factory implements Factory<HighlightCategoryDataSource>{
  private final Provider<HighlightCategoryDao> highlightCategoryDaoProvider;

  private final Provider<Executor> execProvider;

  public HighlightCategoryDataSource_Factory(
      Provider<HighlightCategoryDao> highlightCategoryDaoProvider, 
      Provider<Executor> execProvider) {
    this.highlightCategoryDaoProvider = highlightCategoryDaoProvider;
    this.execProvider = execProvider;
  }

  @Override
  public HighlightCategoryDataSource get() {  
    return provideInstance(highlightCategoryDaoProvider, execProvider);
  }

  public static HighlightCategoryDataSource provideInstance(
      Provider<HighlightCategoryDao> highlightCategoryDaoProvider, 
      Provider<Executor> execProvider) { 
    // Provider order matches the constructor: the DAO first, then the executor.
    return new HighlightCategoryDataSource(highlightCategoryDaoProvider.get(), execProvider.get());
  }

  public static HighlightCategoryDataSource_Factory create(
      Provider<HighlightCategoryDao> highlightCategoryDaoProvider, 
      Provider<Executor> execProvider) { 
    return new HighlightCategoryDataSource_Factory(highlightCategoryDaoProvider, execProvider);
  }

  public static HighlightCategoryDataSource newHighlightCategoryDataSource(
      HighlightCategoryDao highlightCategoryDao, Executor exec) { 
    return new HighlightCategoryDataSource(highlightCategoryDao, exec);
  }
}
