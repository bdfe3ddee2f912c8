package com.lorvilin.books.app.android.injections;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.lorvilin.books.app.android.ReaderApp;
import com.lorvilin.books.app.android.util.Constants;
import com.lorvilin.books.app.android.util.TexidiumLogger;

import dagger.Module;
import dagger.Provides;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Singleton;

/**
 * App-wide singletons. The injected SharedPreferences are the "GenericPrefs" file, the same one
 * that CommonUtilities.addToSharedPrefs writes and that the screens open by name.
 *
 * @see ApplicationComponent
 */
@Module
public class ApplicationModule {

    private final ReaderApp application;

    public ApplicationModule(ReaderApp application) {
        this.application = application;
    }

    @Provides
    @Singleton
    public Context provideApplicationContext() {
        return application.getApplicationContext();
    }

    @Provides
    @Singleton
    public Application provideApplication() {
        return application;
    }

    @Provides
    @Singleton
    public SharedPreferences provideSharedPreferences() {
        return application.getSharedPreferences(Constants.GENERIC_PREFS, Context.MODE_PRIVATE);
    }

    @Provides
    @Singleton
    public TexidiumLogger provideTexidiumLogger() {
        return TexidiumLogger.getInstance();
    }

    /**
     * One background thread for all repositories, so their database writes run in order.
     */
    @Provides
    @Singleton
    public Executor provideExecutor() {
        return Executors.newSingleThreadExecutor();
    }
}
