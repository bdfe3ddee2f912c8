/*
 * Supplies the BookDatabase by calling UserDataModule.providesBookDatabase, which takes no
 * arguments, so this factory needs no providers. get() goes through provideInstance to the proxy,
 * which throws rather than return null. Each get() calls the module again.
 */
package com.lorvilin.books.app.android.injections;

import com.lorvilin.books.app.android.data.db.BookDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UserDataModule_ProvidesBookDatabaseFactory
    implements Factory<BookDatabase> {
  private final UserDataModule module;

  public UserDataModule_ProvidesBookDatabaseFactory(UserDataModule module) {
    this.module = module;
  }

  @Override
  public BookDatabase get() {
    return provideInstance(module);
  }

  public static BookDatabase provideInstance(UserDataModule module) {
    return proxyProvidesBookDatabase(module);
  }

  public static UserDataModule_ProvidesBookDatabaseFactory create(UserDataModule module) {
    return new UserDataModule_ProvidesBookDatabaseFactory(module);
  }

  public static BookDatabase proxyProvidesBookDatabase(UserDataModule instance) {
    // A null from providesBookDatabase becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.providesBookDatabase(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
