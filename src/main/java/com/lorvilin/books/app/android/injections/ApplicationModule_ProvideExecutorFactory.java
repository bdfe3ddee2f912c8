/*
 * Dagger factory that produces an Executor by calling provideExecutor on the ApplicationModule it
 * was created with. get, provideInstance and proxyProvideExecutor all lead to that one call, and
 * this class keeps nothing between calls. A null result throws a NullPointerException with the
 * non-@Nullable message.
 */
package com.lorvilin.books.app.android.injections;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

public final class ApplicationModule_ProvideExecutorFactory implements Factory<Executor> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideExecutorFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public Executor get() {
    return provideInstance(module);
  }

  public static Executor provideInstance(ApplicationModule module) {
    return proxyProvideExecutor(module);
  }

  public static ApplicationModule_ProvideExecutorFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideExecutorFactory(module);
  }

  public static Executor proxyProvideExecutor(ApplicationModule instance) {
    return Preconditions.checkNotNull(instance.provideExecutor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
