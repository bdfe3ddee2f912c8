/*
 * Builds HistoryDataSource instances for Dagger from a HistoryDao provider and an Executor
 * provider. get() asks both providers for values on each call. create() wraps the providers in a
 * factory, and newHistoryDataSource() builds directly from given values. Each route ends in the
 * same constructor call, with the DAO first.
 */
package com.lorvilin.books.app.android.data.db;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class HistoryDataSource_Factory implements Factory<HistoryDataSource>{
  private final Provider<HistoryDao> historyDaoProvider;

  private final Provider<Executor> execProvider;

  public HistoryDataSource_Factory(
      Provider<HistoryDao> historyDaoProvider, 
      Provider<Executor> execProvider) {
    this.historyDaoProvider = historyDaoProvider;
    this.execProvider = execProvider;
  }

  @Override
  public HistoryDataSource get() {  
    // Delegates to the static method, so get() and provideInstance build in the same way.
    return provideInstance(historyDaoProvider, execProvider);
  }

  public static HistoryDataSource provideInstance(
      Provider<HistoryDao> historyDaoProvider, 
      Provider<Executor> execProvider) { 
    return new HistoryDataSource(historyDaoProvider.get(), execProvider.get());
  }

  public static HistoryDataSource_Factory create(
      Provider<HistoryDao> historyDaoProvider, 
      Provider<Executor> execProvider) { 
    return new HistoryDataSource_Factory(historyDaoProvider, execProvider);
  }

  public static HistoryDataSource newHistoryDataSource(
      HistoryDao historyDao, Executor exec) { 
    return new HistoryDataSource(historyDao, exec);
  }
}
