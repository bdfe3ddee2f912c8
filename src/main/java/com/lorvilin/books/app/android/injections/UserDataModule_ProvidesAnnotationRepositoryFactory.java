/*
 * Supplies an AnnotationRepository by taking an Executor from its provider and passing it to
 * UserDataModule.providesAnnotationRepository. get() runs through the static provideInstance and
 * then proxyProvidesAnnotationRepository, which throws instead of returning null. The executor is
 * resolved on each get(), not when the factory is constructed. The SyncClient factory in this
 * package consumes this type through a provider.
 */
package com.lorvilin.books.app.android.injections;

import com.lorvilin.books.app.android.data.db.AnnotationRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class UserDataModule_ProvidesAnnotationRepositoryFactory
    implements Factory<AnnotationRepository> {
  private final UserDataModule module;

  private final Provider<Executor> executorProvider;

  public UserDataModule_ProvidesAnnotationRepositoryFactory(
      UserDataModule module, Provider<Executor> executorProvider) {
    this.module = module;
    this.executorProvider = executorProvider;
  }

  @Override
  public AnnotationRepository get() {
    return provideInstance(module, executorProvider);
  }

  public static AnnotationRepository provideInstance(
      UserDataModule module, Provider<Executor> executorProvider) {
    return proxyProvidesAnnotationRepository(module, executorProvider.get());
  }

  public static UserDataModule_ProvidesAnnotationRepositoryFactory create(
      UserDataModule module, Provider<Executor> executorProvider) {
    return new UserDataModule_ProvidesAnnotationRepositoryFactory(module, executorProvider);
  }

  public static AnnotationRepository proxyProvidesAnnotationRepository(
      UserDataModule instance, Executor executor) {
    // A null repository from the module is reported as a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.providesAnnotationRepository(executor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
