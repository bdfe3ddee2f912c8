/*
 * Registers how BookListFragment gets injected: its subcomponent's Builder is bound as the
 * injector factory under that fragment class in the multibound map. A dispatching injector looks
 * up the fragment's class, uses the Builder to create the subcomponent, and that subcomponent
 * injects the fragment.
 */
package com.lorvilin.books.app.android.ui.library;

import android.support.v4.app.Fragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.android.support.FragmentKey;
import dagger.multibindings.IntoMap;

/**
 * Binds the injector factory for {@link BookListFragment} into the fragment injector map.
 */
@Module(subcomponents = LibraryModule_RecyclerViewFragment.BookListFragmentSubcomponent.class)
public abstract class LibraryModule_RecyclerViewFragment {
  /**
   * Never instantiated; the module only carries the abstract binding.
   */
  private LibraryModule_RecyclerViewFragment() {}

  @Binds
  @IntoMap
  @FragmentKey(BookListFragment.class)
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      BookListFragmentSubcomponent.Builder builder);

  /** Subcomponent for {@link BookListFragment}.  */
  @Subcomponent
  public interface BookListFragmentSubcomponent extends AndroidInjector<BookListFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<BookListFragment> {}
  }
}
