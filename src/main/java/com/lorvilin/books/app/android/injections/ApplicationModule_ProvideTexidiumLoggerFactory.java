/*
 * Dagger factory that obtains the TexidiumLogger from provideTexidiumLogger on the wrapped
 * ApplicationModule each time get is called, keeping no result between calls. A null return fails
 * with a NullPointerException instead of reaching the consumer.
 */
package com.lorvilin.books.app.android.injections;

import com.lorvilin.books.app.android.util.TexidiumLogger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideTexidiumLoggerFactory implements Factory<TexidiumLogger> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideTexidiumLoggerFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public TexidiumLogger get() {
    return provideInstance(module);
  }

  public static TexidiumLogger provideInstance(ApplicationModule module) {
    return proxyProvideTexidiumLogger(module);
  }

  /**
   * An alternative to the constructor; the static provide methods let callers skip the factory
   * object altogether.
   */
  public static ApplicationModule_ProvideTexidiumLoggerFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideTexidiumLoggerFactory(module);
  }

  public static TexidiumLogger proxyProvideTexidiumLogger(ApplicationModule instance) {
    return Preconditions.checkNotNull(instance.provideTexidiumLogger(), "Cannot return null from a non-@Nullable @Provides method");
  }

}
