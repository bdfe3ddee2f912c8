/*
 * Dagger module that lists the activities injected from the user-data graph: LibraryActivity with
 * LibraryModule, and HighlightCategoriesActivity with HighlightCategoriesModule. Each gets its own
 * subcomponent, keyed by activity class. UserDataComponent includes this module, so both
 * activities can receive repositories and managers from UserDataModule.
 */
package com.lorvilin.books.app.android.injections;

import com.lorvilin.books.app.android.ui.hlcategories.HighlightCategoriesActivity;
import com.lorvilin.books.app.android.ui.hlcategories.HighlightCategoriesModule;
import com.lorvilin.books.app.android.ui.library.LibraryActivity;
import com.lorvilin.books.app.android.ui.library.LibraryModule;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

@Module
public abstract class UserDataBindingModule {
    // bind each subcomponent here

    @ContributesAndroidInjector(modules = LibraryModule.class)
    abstract LibraryActivity libraryActivity();

    @ContributesAndroidInjector(modules = HighlightCategoriesModule.class)
    abstract HighlightCategoriesActivity highlightEditActivity();

}
