/*
 * Fills the three injected fields of a SearchFragment from providers, calling get() once per field
 * each time injectMembers runs. create and the constructor only store the providers. Each static
 * method assigns one field directly, which works because the fields are package-private and this
 * class shares their package.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.content.SharedPreferences;

import com.lorvilin.books.app.android.util.TexidiumLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchFragment_MembersInjector implements MembersInjector<SearchFragment> {
    private final Provider<SharedPreferences> mPrefsProvider;
    private final Provider<TexidiumLogger> LOGProvider;
    private final Provider<ReaderViewModelFactory> viewModelFactoryProvider;

    public SearchFragment_MembersInjector(Provider<SharedPreferences> mPrefsProvider, Provider<TexidiumLogger> LOGProvider, Provider<ReaderViewModelFactory> viewModelFactoryProvider) {
        this.mPrefsProvider = mPrefsProvider;
        this.LOGProvider = LOGProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    public static MembersInjector<SearchFragment> create(Provider<SharedPreferences> mPrefsProvider, Provider<TexidiumLogger> LOGProvider, Provider<ReaderViewModelFactory> viewModelFactoryProvider) {
        return new SearchFragment_MembersInjector(mPrefsProvider, LOGProvider, viewModelFactoryProvider);
    }

    @Override
    public void injectMembers(SearchFragment instance) {
        // Providers are asked again on every injection, so an unscoped binding hands each fragment
        // a fresh instance.
        injectMPrefs(instance, mPrefsProvider.get());
        injectLOG(instance, LOGProvider.get());
        injectViewModelFactory(instance, viewModelFactoryProvider.get());
    }

    public static void injectMPrefs(SearchFragment instance, SharedPreferences mPrefs) {
        instance.mPrefs = mPrefs;
    }

    public static void injectLOG(SearchFragment instance, TexidiumLogger LOG) {
        instance.LOG = LOG;
    }

    public static void injectViewModelFactory(SearchFragment instance, ReaderViewModelFactory viewModelFactory) {
        instance.viewModelFactory = viewModelFactory;
    }
}
