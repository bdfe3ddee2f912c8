package com.lorvilin.books.app.android.injections;

import com.lorvilin.books.app.android.ui.login.LoginActivity;
import com.lorvilin.books.app.android.ui.login.LoginModule;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

/**
 * @see LoginActivity
 */
@Module
public abstract class ApplicationBindingModule {
    // bind each subcomponent here

    @ContributesAndroidInjector(modules = LoginModule.class)
    abstract LoginActivity bindLoginActivity();
}
