/*
 * Sets UserManager's two @Inject fields, activityInjector and apiClient. injectMembers takes a
 * fresh value from each provider and writes both fields. The static inject methods let the factory
 * set a field from an already-resolved value, and they can write the fields because those fields
 * are package-private in the same package.
 */
package com.lorvilin.books.app.android.data;

import android.app.Activity;

import com.lorvilin.books.app.android.data.network.TexidiumApiClient;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class UserManager_MembersInjector implements MembersInjector<UserManager> {
  private final Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider;

  private final Provider<TexidiumApiClient> apiClientProvider;

  public UserManager_MembersInjector(
      Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider,
      Provider<TexidiumApiClient> apiClientProvider) {
    this.activityInjectorProvider = activityInjectorProvider;
    this.apiClientProvider = apiClientProvider;
  }

  public static MembersInjector<UserManager> create(
      Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider,
      Provider<TexidiumApiClient> apiClientProvider) {
    return new UserManager_MembersInjector(activityInjectorProvider, apiClientProvider);
  }

  @Override
  public void injectMembers(UserManager instance) {
    // The activity injector is written first and the API client second, so a failing apiClient
    // provider leaves activityInjector already set.
    injectActivityInjector(instance, activityInjectorProvider.get());
    injectApiClient(instance, apiClientProvider.get());
  }

  public static void injectActivityInjector(UserManager instance,
      DispatchingAndroidInjector<Activity> activityInjector) {
    instance.activityInjector = activityInjector;
  }

  public static void injectApiClient(UserManager instance, TexidiumApiClient apiClient) {
    instance.apiClient = apiClient;
  }
}
