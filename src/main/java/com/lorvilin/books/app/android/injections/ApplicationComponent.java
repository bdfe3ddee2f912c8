/*
 * Application-wide singleton Dagger graph assembled from the support-injection, application,
 * network and activity binding modules. It is created through its Builder with the ReaderApp
 * instance and the ApplicationModule and NetworkModule instances, and it then injects ReaderApp.
 * It exposes shared objects such as the context, UserManager, logger and shared preferences to
 * code outside the graph. userDataBuilder opens the per-user UserDataComponent, which inherits all
 * of these bindings.
 */
package com.lorvilin.books.app.android.injections;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.lorvilin.books.app.android.ReaderApp;
import com.lorvilin.books.app.android.data.UserManager;
import com.lorvilin.books.app.android.data.network.NetworkModule;
import com.lorvilin.books.app.android.util.TexidiumLogger;

import dagger.BindsInstance;
import dagger.Component;
import dagger.android.AndroidInjector;
import dagger.android.support.AndroidSupportInjectionModule;
import dagger.android.support.DaggerApplication;

import javax.inject.Singleton;

/**
 * @see ReaderApp
 */
@Singleton
@Component(
        modules = {
                AndroidSupportInjectionModule.class,
                ApplicationModule.class,
                NetworkModule.class,
                ApplicationBindingModule.class
        }
)
public interface ApplicationComponent extends AndroidInjector<DaggerApplication> {

    Application application();
    Context applicationContext();
    UserManager getUserManager();
    TexidiumLogger texidiumLogger();
    SharedPreferences sharedPreferences();

    UserDataComponent.Builder userDataBuilder();

    @Component.Builder
    interface Builder {

        /**
         * ReaderApp is bound directly as an instance, so it must be supplied before build is
         * called.
         */
        @BindsInstance
        Builder application(ReaderApp application);

        Builder networkModule(NetworkModule networkModule);

        Builder applicationModule(ApplicationModule applicationModule);

        ApplicationComponent build();
    }

    void inject(ReaderApp app);
}
