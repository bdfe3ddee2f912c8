package com.lorvilin.books.app.android.ui.login;

import dagger.Module;

/**
 * LoginActivity's subcomponent module. The activity needs nothing beyond the application graph,
 * so it binds nothing.
 */
@Module
public abstract class LoginModule {
}
