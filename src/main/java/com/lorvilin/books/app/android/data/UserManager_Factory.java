/*
 * Builds UserManager instances for dependency injection. Each get() takes a value from every
 * provider, constructs the manager with the five constructor dependencies, then writes the two
 * field dependencies through UserManager_MembersInjector. Construction must come before field
 * injection, because the fields belong to the new instance. The factory keeps only providers,
 * never an instance, so each get() returns a new UserManager; any single-instance behaviour has to
 * come from whoever holds this factory.
 */
package com.lorvilin.books.app.android.data;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.lorvilin.books.app.android.data.network.IdentityClient;
import com.lorvilin.books.app.android.data.network.TexidiumApiClient;
import com.lorvilin.books.app.android.injections.UserDataComponent;
import com.lorvilin.books.app.android.util.TexidiumLogger;

import dagger.android.DispatchingAndroidInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserManager_Factory implements Factory<UserManager> {
  private final Provider<Application> applicationProvider;

  private final Provider<IdentityClient> identityClientProvider;

  private final Provider<UserDataComponent.Builder> builderProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<TexidiumLogger> loggerProvider;

  private final Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider;

  private final Provider<TexidiumApiClient> apiClientProvider;

  /**
   * Stores the providers without calling them; no dependency is resolved until get() runs.
   */
  public UserManager_Factory(Provider<Application> applicationProvider,
      Provider<IdentityClient> identityClientProvider,
      Provider<UserDataComponent.Builder> builderProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<TexidiumLogger> loggerProvider,
      Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider,
      Provider<TexidiumApiClient> apiClientProvider) {
    this.applicationProvider = applicationProvider;
    this.identityClientProvider = identityClientProvider;
    this.builderProvider = builderProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.loggerProvider = loggerProvider;
    this.activityInjectorProvider = activityInjectorProvider;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public UserManager get() {
    // Delegates to the static builder so that callers holding providers can build an instance
    // without creating a factory.
    return provideInstance(applicationProvider, identityClientProvider, builderProvider, sharedPreferencesProvider, loggerProvider, activityInjectorProvider, apiClientProvider);
  }

  public static UserManager provideInstance(Provider<Application> applicationProvider,
      Provider<IdentityClient> identityClientProvider,
      Provider<UserDataComponent.Builder> builderProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<TexidiumLogger> loggerProvider,
      Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider,
      Provider<TexidiumApiClient> apiClientProvider) {
    // Providers are asked in parameter order. A provider that fails stops the build before any
    // field is injected.
    UserManager instance = newUserManager(applicationProvider.get(), identityClientProvider.get(), builderProvider.get(), sharedPreferencesProvider.get(), loggerProvider.get());
    // activityInjector and apiClient are plain @Inject fields, so they are set here after the
    // constructor and stay null on an instance made by newUserManager alone.
    UserManager_MembersInjector.injectActivityInjector(instance, activityInjectorProvider.get());
    UserManager_MembersInjector.injectApiClient(instance, apiClientProvider.get());
    return instance;
  }

  /**
   * Static shortcut to the constructor with the same seven providers in the same order.
   */
  public static UserManager_Factory create(Provider<Application> applicationProvider,
      Provider<IdentityClient> identityClientProvider,
      Provider<UserDataComponent.Builder> builderProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<TexidiumLogger> loggerProvider,
      Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider,
      Provider<TexidiumApiClient> apiClientProvider) {
    return new UserManager_Factory(applicationProvider, identityClientProvider, builderProvider, sharedPreferencesProvider, loggerProvider, activityInjectorProvider, apiClientProvider);
  }

  /**
   * Constructor injection only; the caller must set activityInjector and apiClient afterwards, as
   * provideInstance does.
   */
  public static UserManager newUserManager(Application application, IdentityClient identityClient,
      UserDataComponent.Builder userDataComponentBuilder, SharedPreferences sharedPreferences,
      TexidiumLogger logger) {
    return new UserManager(application, identityClient, userDataComponentBuilder, sharedPreferences, logger);
  }
}
