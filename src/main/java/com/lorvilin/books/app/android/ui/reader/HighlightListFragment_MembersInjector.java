/*
 * Sets the fragment's package-visible viewModelFactory field from a Dagger provider, asking the
 * provider for a value on each injectMembers call.
 */
package com.lorvilin.books.app.android.ui.reader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HighlightListFragment_MembersInjector implements MembersInjector<HighlightListFragment> {

    private final Provider<ReaderViewModelFactory> viewModelFactoryProvider;

    public HighlightListFragment_MembersInjector(Provider<ReaderViewModelFactory> viewModelFactoryProvider) {
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    public static MembersInjector<HighlightListFragment> create(Provider<ReaderViewModelFactory> viewModelFactoryProvider) {
        return new HighlightListFragment_MembersInjector(viewModelFactoryProvider);
    }

    @Override
    public void injectMembers(HighlightListFragment instance) {
        // The provider is queried for every injection, so whether fragments share one factory
        // depends on how the provider is scoped.
        injectViewModelFactory(instance, viewModelFactoryProvider.get());
    }

    public static void injectViewModelFactory(HighlightListFragment instance, ReaderViewModelFactory viewModelFactory) {
        instance.viewModelFactory = viewModelFactory;
    }
}
