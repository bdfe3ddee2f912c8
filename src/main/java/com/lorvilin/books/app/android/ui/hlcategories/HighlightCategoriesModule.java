/*
 * Declares that HighlightCategoriesEditFragment gets its own Dagger injector, so its fields can be
 * injected.
 */
package com.lorvilin.books.app.android.ui.hlcategories;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

@Module
public abstract class HighlightCategoriesModule
{

    @ContributesAndroidInjector
    abstract HighlightCategoriesEditFragment highlightEditFragment();
}
