/*
 * Registers a subcomponent for HighlightCategoriesEditFragment and binds its builder into a map
 * keyed by the fragment class. The dispatching fragment injector looks up the factory for that
 * fragment in this map. The subcomponent does one thing: it injects that fragment.
 */
package com.lorvilin.books.app.android.ui.hlcategories;

import android.support.v4.app.Fragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = HighlightCategoriesModule_HighlightEditFragment.HighlightCategoriesEditFragmentSubcomponent.class)
public abstract class HighlightCategoriesModule_HighlightEditFragment
{
    /**
     * The module is read only for its bindings and is never instantiated.
     */
    private HighlightCategoriesModule_HighlightEditFragment()
    {
    }

    @Binds
    @IntoMap
    @ClassKey(HighlightCategoriesEditFragment.class)
    abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(HighlightCategoriesEditFragmentSubcomponent.Builder builder);

    @Subcomponent
    public interface HighlightCategoriesEditFragmentSubcomponent extends AndroidInjector<HighlightCategoriesEditFragment>
    {

        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<HighlightCategoriesEditFragment>
        {

        }
    }
}
