/*
 * Asks Dagger, through @ContributesAndroidInjector, to give BookListFragment its own injector
 * subcomponent so its fields can be injected.
 */
package com.lorvilin.books.app.android.ui.library;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

@SuppressWarnings("unused")
@Module
public abstract class LibraryModule {
  @ContributesAndroidInjector
  abstract BookListFragment recyclerViewFragment();
}
