/*
 * Fills the injected fields of a ReaderApp, first those of its DaggerApplication base classes and
 * then its own activity injector, user manager and logger. The constructor and create only store
 * the providers; nothing is resolved until injectMembers, which calls get() on each provider for
 * every injection, so unscoped providers yield fresh objects each time. The static inject methods
 * write the package-private fields directly, which is why those fields in ReaderApp cannot be
 * private.
 */
package com.lorvilin.books.app.android;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;

import com.lorvilin.books.app.android.data.UserManager;
import com.lorvilin.books.app.android.util.TexidiumLogger;

import dagger.MembersInjector;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class ReaderApp_MembersInjector implements MembersInjector<ReaderApp> {
  /**
   * Read twice per injection, once for the base class field and once for ReaderApp's own field.
   */
  private final Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider;

  private final Provider<DispatchingAndroidInjector<BroadcastReceiver>>
      broadcastReceiverInjectorProvider;

  private final Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider;

  private final Provider<DispatchingAndroidInjector<Service>> serviceInjectorProvider;

  private final Provider<DispatchingAndroidInjector<ContentProvider>>
      contentProviderInjectorProvider;

  private final Provider<DispatchingAndroidInjector<android.support.v4.app.Fragment>>
      supportFragmentInjectorProvider;

  private final Provider<UserManager> userManagerProvider;

  private final Provider<TexidiumLogger> loggerProvider;

  public ReaderApp_MembersInjector(
      Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider,
      Provider<DispatchingAndroidInjector<BroadcastReceiver>> broadcastReceiverInjectorProvider,
      Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<Service>> serviceInjectorProvider,
      Provider<DispatchingAndroidInjector<ContentProvider>> contentProviderInjectorProvider,
      Provider<DispatchingAndroidInjector<android.support.v4.app.Fragment>>
          supportFragmentInjectorProvider,
      Provider<UserManager> userManagerProvider,
      Provider<TexidiumLogger> loggerProvider) {
    this.activityInjectorProvider = activityInjectorProvider;
    this.broadcastReceiverInjectorProvider = broadcastReceiverInjectorProvider;
    this.fragmentInjectorProvider = fragmentInjectorProvider;
    this.serviceInjectorProvider = serviceInjectorProvider;
    this.contentProviderInjectorProvider = contentProviderInjectorProvider;
    this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
    this.userManagerProvider = userManagerProvider;
    this.loggerProvider = loggerProvider;
  }

  /**
   * Equivalent to the constructor, but returns the result typed as the MembersInjector interface.
   */
  public static MembersInjector<ReaderApp> create(
      Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider,
      Provider<DispatchingAndroidInjector<BroadcastReceiver>> broadcastReceiverInjectorProvider,
      Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<Service>> serviceInjectorProvider,
      Provider<DispatchingAndroidInjector<ContentProvider>> contentProviderInjectorProvider,
      Provider<DispatchingAndroidInjector<android.support.v4.app.Fragment>>
          supportFragmentInjectorProvider,
      Provider<UserManager> userManagerProvider,
      Provider<TexidiumLogger> loggerProvider) {
    return new ReaderApp_MembersInjector(
        activityInjectorProvider,
        broadcastReceiverInjectorProvider,
        fragmentInjectorProvider,
        serviceInjectorProvider,
        contentProviderInjectorProvider,
        supportFragmentInjectorProvider,
        userManagerProvider,
        loggerProvider);
  }

  @Override
  public void injectMembers(ReaderApp instance) {
    // The five framework injectors are set on the base class before injectSetInjected marks it as
    // injected.
    DaggerApplication_MembersInjector.injectActivityInjector(
        instance, activityInjectorProvider.get());
    DaggerApplication_MembersInjector.injectBroadcastReceiverInjector(
        instance, broadcastReceiverInjectorProvider.get());
    DaggerApplication_MembersInjector.injectFragmentInjector(
        instance, fragmentInjectorProvider.get());
    DaggerApplication_MembersInjector.injectServiceInjector(
        instance, serviceInjectorProvider.get());
    DaggerApplication_MembersInjector.injectContentProviderInjector(
        instance, contentProviderInjectorProvider.get());
    DaggerApplication_MembersInjector.injectSetInjected(instance);
    // Uses the support library's DaggerApplication injector, since the support fragment field is
    // declared on that subclass rather than the base one.
    dagger.android.support.DaggerApplication_MembersInjector.injectSupportFragmentInjector(
        instance, supportFragmentInjectorProvider.get());
    // get() is called again here, so with an unscoped provider ReaderApp's field may hold a
    // different injector than the base class field.
    injectActivityInjector(instance, activityInjectorProvider.get());
    // userManager must be set for ReaderApp.activityInjector to work, since that method delegates
    // to it.
    injectUserManager(instance, userManagerProvider.get());
    injectLogger(instance, loggerProvider.get());
  }

  /**
   * Public and static so callers can inject a ReaderApp without building a MembersInjector;
   * neither argument is checked for null.
   */
  public static void injectActivityInjector(
      ReaderApp instance, DispatchingAndroidInjector<Activity> activityInjector) {
    instance.activityInjector = activityInjector;
  }

  /**
   * Overwrites any earlier value; a null argument is stored as it is.
   */
  public static void injectUserManager(ReaderApp instance, UserManager userManager) {
    instance.userManager = userManager;
  }

  /**
   * Sets the logger used by ReaderApp's RxJava error handler.
   */
  public static void injectLogger(ReaderApp instance, TexidiumLogger logger) {
    instance.logger = logger;
  }
}
