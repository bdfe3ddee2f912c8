package com.lorvilin.books.app.android.ui.library;

import dagger.Module;

@SuppressWarnings("unused")
@Module
public abstract class LibraryModule {
  /**
   * Only the return type, BookListFragment, is declared; the method has no body.
   */
  abstract BookListFragment recyclerViewFragment();
}
