package com.lorvilin.books.app.android.injections;

import dagger.Module;

/**
 * Bind your modules to the BookComponent here, if any
 * @see BookComponent
 */
@Module
public abstract class BookBindingModule {
}
