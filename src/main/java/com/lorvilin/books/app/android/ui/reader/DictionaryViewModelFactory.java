/*
 * Creates DictionaryViewModel instances for ViewModelProviders, passing on the API client and
 * connectivity checker this factory was constructed with.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import com.lorvilin.books.app.android.data.network.ConnectivityChecker;
import com.lorvilin.books.app.android.data.network.TexidiumApiClient;

import javax.inject.Inject;

public class DictionaryViewModelFactory implements ViewModelProvider.Factory {
    private final TexidiumApiClient texidiumApiClient;
    private final ConnectivityChecker connectivityChecker;

    @Inject
    public DictionaryViewModelFactory(TexidiumApiClient texidiumApiClient, ConnectivityChecker connectivityChecker) {
        this.texidiumApiClient = texidiumApiClient;
        this.connectivityChecker = connectivityChecker;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also accepts ViewModel or any other supertype of DictionaryViewModel;
        // any other requested class throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(DictionaryViewModel.class)) {
            return (T) new DictionaryViewModel(texidiumApiClient, connectivityChecker);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
