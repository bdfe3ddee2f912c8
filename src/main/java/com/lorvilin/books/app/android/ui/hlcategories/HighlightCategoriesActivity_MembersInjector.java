/*
 * Fills a HighlightCategoriesActivity's injected fields from Dagger providers: first the two
 * fragment injectors its base class DaggerAppCompatActivity needs, then the API client, the sync
 * client and the logger. Each call to injectMembers asks every provider for a value, so whether
 * instances are shared depends on how those providers are scoped. Each static inject method sets
 * one field and can be called on its own.
 */
package com.lorvilin.books.app.android.ui.hlcategories;

import android.support.v4.app.Fragment;

import com.lorvilin.books.app.android.data.network.SyncClient;
import com.lorvilin.books.app.android.data.network.TexidiumApiClient;
import com.lorvilin.books.app.android.util.TexidiumLogger;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class HighlightCategoriesActivity_MembersInjector implements MembersInjector<HighlightCategoriesActivity>
{
  /**
   * Supplies the injector for support-library fragments hosted by the activity.
   */
  private final Provider<DispatchingAndroidInjector<Fragment>>
      supportFragmentInjectorProvider;

  /**
   * Supplies the injector for framework fragments, which are a different type from the support
   * Fragment imported above.
   */
  private final Provider<DispatchingAndroidInjector<android.app.Fragment>>
      frameworkFragmentInjectorProvider;

  private final Provider<TexidiumApiClient> apiClientProvider;

  private final Provider<SyncClient> syncClientProvider;

  private final Provider<TexidiumLogger> lOGProvider;

  public HighlightCategoriesActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>>
          frameworkFragmentInjectorProvider,
      Provider<TexidiumApiClient> apiClientProvider,
      Provider<SyncClient> syncClientProvider,
      Provider<TexidiumLogger> lOGProvider) {
    this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
    this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
    this.apiClientProvider = apiClientProvider;
    this.syncClientProvider = syncClientProvider;
    this.lOGProvider = lOGProvider;
  }

  public static MembersInjector<HighlightCategoriesActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>>
          frameworkFragmentInjectorProvider,
      Provider<TexidiumApiClient> apiClientProvider,
      Provider<SyncClient> syncClientProvider,
      Provider<TexidiumLogger> lOGProvider) {
    return new HighlightCategoriesActivity_MembersInjector(
        supportFragmentInjectorProvider,
        frameworkFragmentInjectorProvider,
        apiClientProvider,
        syncClientProvider,
        lOGProvider);
  }

  @Override
  public void injectMembers(HighlightCategoriesActivity instance) {
    // The base class's fields are set before the activity's own, in the order of the class
    // hierarchy.
    DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(
        instance,
        supportFragmentInjectorProvider.get());
    DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(
        instance,
        frameworkFragmentInjectorProvider.get());
    // Each field is set by plain assignment, so the activity's injected fields cannot be private.
    injectApiClient(instance, apiClientProvider.get());
    injectSyncClient(instance, syncClientProvider.get());
    injectLOG(instance, lOGProvider.get());
  }

  public static void injectApiClient(
      HighlightCategoriesActivity instance, TexidiumApiClient apiClient) {
    instance.apiClient = apiClient;
  }

  public static void injectSyncClient(
      HighlightCategoriesActivity instance, SyncClient syncClient) {
    instance.syncClient = syncClient;
  }

  public static void injectLOG(HighlightCategoriesActivity instance, TexidiumLogger LOG) {
    instance.LOG = LOG;
  }
}
