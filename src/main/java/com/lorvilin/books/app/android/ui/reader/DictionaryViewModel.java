/*
 * Runs dictionary lookups through the API client and publishes their state as DictionaryModel
 * values on a LiveData. Each lookup builds a new model and checks connectivity first: when offline
 * it posts that model without sending a request. Otherwise it subscribes on the IO scheduler and
 * posts the same mutable model when the request starts, when a result or error arrives, and after
 * it ends.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.data.network.ConnectivityChecker;
import com.lorvilin.books.app.android.data.network.TexidiumApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import retrofit2.HttpException;

public class DictionaryViewModel extends ViewModel {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final MutableLiveData<DictionaryModel> dictionaryData = new MutableLiveData<>();
    private final TexidiumApiClient texidiumApiClient;
    private final ConnectivityChecker connectivityChecker;

    @Inject
    public DictionaryViewModel(TexidiumApiClient texidiumApiClient, ConnectivityChecker connectivityChecker) {
        this.texidiumApiClient = texidiumApiClient;
        this.connectivityChecker = connectivityChecker;
        // Posting an initial model lets observers see the current connectivity before any lookup;
        // when offline, that model already reports an error.
        dictionaryData.postValue(new DictionaryModel(connectivityChecker.isConnectedToTheNetwork()));
    }

    LiveData<DictionaryModel> getDictionaryData() {
        return dictionaryData;
    }

    @Override
    protected void onCleared() {
        disposables.clear();
    }


    /**
     * Each request is added to disposables, so clearState and onCleared cancel it; a new call does
     * not cancel requests that are already running.
     */
    void lookup(final String lookupWords, String cultureName) {
        DictionaryModel model = new DictionaryModel(connectivityChecker.isConnectedToTheNetwork());
        model.lookupWords = lookupWords;

        if (!model.isOnline) {
            dictionaryData.postValue(model);
            return;
        }

        if(cultureName == null || cultureName.length() == 0) { cultureName = "en"; }

        disposables.add(texidiumApiClient.dictionaryLookup(lookupWords, cultureName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> {
                    model.lookupInProgress = true;
                    dictionaryData.postValue(model);
                })
                .doAfterTerminate(() -> {
                    model.lookupInProgress = false;
                    dictionaryData.postValue(model);
                })
                .subscribe(
                        response -> {
                            model.responseHtml = response.DisplayHtmlFragment;
                            // A null or empty HTML fragment counts as no match, so a successful
                            // reply without DisplayHtmlFragment text shows the not-found message.
                            if (model.responseHtml == null || model.responseHtml.isEmpty()) {
                                model.noMatchFound = R.string.Reader_DictionaryEntryNotFound;
                            }
                            dictionaryData.postValue(model);
                        },
                        throwable -> {
                            // Only HTTP 404 maps to not found; every other failure, including
                            // network exceptions, becomes the general error.
                            if ((throwable instanceof HttpException)
                                    && (((HttpException) throwable).code() == 404)) {
                                model.noMatchFound = R.string.Reader_DictionaryEntryNotFound;
                            } else {
                                model.generalError = R.string.Common_GeneralError;
                            }

                            dictionaryData.postValue(model);
                        }
                )
        );
    }

    void clearState() {
        disposables.clear();
        dictionaryData.postValue(new DictionaryModel(connectivityChecker.isConnectedToTheNetwork()));
    }

    /**
     * Errors are held as string resource ids rather than text, and 0 means no error of that kind;
     * the fragment turns them into text with getString or setText.
     */
    public static class DictionaryModel {
        String responseHtml = "";
        int noNetworkError = R.string.Reader_DictionaryOffline;
        String lookupWords;
        boolean lookupInProgress;
        int noMatchFound;
        int generalError;
        boolean isOnline;

        DictionaryModel(boolean isOnline) {
            this.isOnline = isOnline;
        }

        boolean hasError() {
            // Being offline counts as an error although neither error id is set, which is why the
            // fragment checks isOnline before the ids.
            return !isOnline ||this.generalError != 0 || this.noMatchFound != 0;
        }
    }
}
