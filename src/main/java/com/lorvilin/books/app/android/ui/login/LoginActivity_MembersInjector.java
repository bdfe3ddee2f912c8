/*
 * Assigns a LoginActivity's injected fields. It keeps one Provider per field and does not call any
 * of them until injectMembers runs. injectMembers first fills the two fragment injectors that
 * DaggerAppCompatActivity declares, through that class's own injector, and then calls this class's
 * static setters for the activity's four fields. Those setters can also be called on their own for
 * a single field.
 */
package com.lorvilin.books.app.android.ui.login;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.lorvilin.books.app.android.ReaderApp;
import com.lorvilin.books.app.android.util.TexidiumLogger;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

/**
 * Injects DaggerAppCompatActivity's fragment injectors, then this activity's application, view
 * model factory, logger and preferences.
 */
public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  /**
   * Supplies the injector for support-library fragments hosted by the activity.
   */
  private final Provider<DispatchingAndroidInjector<Fragment>>
      supportFragmentInjectorProvider;

  /**
   * Supplies the injector for framework fragments, a separate type from the support one above.
   */
  private final Provider<DispatchingAndroidInjector<android.app.Fragment>>
      frameworkFragmentInjectorProvider;

  private final Provider<ReaderApp> applicationProvider;

  private final Provider<LoginViewModelFactory> viewModelFactoryProvider;

  private final Provider<TexidiumLogger> lOGProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  /**
   * Only stores the providers, so building this object creates no dependencies yet.
   */
  public LoginActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>>
          frameworkFragmentInjectorProvider,
      Provider<ReaderApp> applicationProvider,
      Provider<LoginViewModelFactory> viewModelFactoryProvider,
      Provider<TexidiumLogger> lOGProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
    this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
    this.applicationProvider = applicationProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.lOGProvider = lOGProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  /**
   * Static factory with the same arguments and the same effect as the constructor.
   */
  public static MembersInjector<LoginActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>>
          frameworkFragmentInjectorProvider,
      Provider<ReaderApp> applicationProvider,
      Provider<LoginViewModelFactory> viewModelFactoryProvider,
      Provider<TexidiumLogger> lOGProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new LoginActivity_MembersInjector(
        supportFragmentInjectorProvider,
        frameworkFragmentInjectorProvider,
        applicationProvider,
        viewModelFactoryProvider,
        lOGProvider,
        sharedPreferencesProvider);
  }

  /**
   * Base-class fields are injected before the activity's own fields, which are set in declaration
   * order.
   */
  @Override
  public void injectMembers(LoginActivity instance) {
    // Each provider's get is called once per injection; whether that returns a shared or a new
    // instance depends on how the dependency is bound.
    DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(
        instance,
        supportFragmentInjectorProvider.get());
    DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(
        instance,
        frameworkFragmentInjectorProvider.get());
    // The activity reads viewModelFactory in onCreate right after super.onCreate, so these setters
    // must all have run by the time super.onCreate returns.
    injectApplication(instance, applicationProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectLOG(instance, lOGProvider.get());
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
  }

  /**
   * These static setters assign the activity's fields directly, so the fields must not be
   * private.
   */
  public static void injectApplication(LoginActivity instance, ReaderApp application) {
    instance.application = application;
  }

  public static void injectViewModelFactory(
      LoginActivity instance, LoginViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectLOG(LoginActivity instance, TexidiumLogger LOG) {
    instance.LOG = LOG;
  }

  public static void injectSharedPreferences(
      LoginActivity instance, SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }
}
