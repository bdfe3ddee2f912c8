/*
 * Application entry point that builds the dependency graph, injects services into itself, and sets
 * up leak detection, downloads and a global RxJava error handler. The component built in
 * applicationInjector is kept in a field so the user manager and user data component can be read
 * from it later, and the static instance is published only at the end of onCreate.
 */
package com.lorvilin.books.app.android;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.lorvilin.books.app.android.data.UserManager;
import com.lorvilin.books.app.android.data.network.NetworkModule;
import com.lorvilin.books.app.android.injections.ApplicationComponent;
import com.lorvilin.books.app.android.injections.ApplicationModule;
import com.lorvilin.books.app.android.injections.DaggerApplicationComponent;
import com.lorvilin.books.app.android.injections.UserDataComponent;
import com.lorvilin.books.app.android.util.TexidiumLogger;
import com.squareup.leakcanary.LeakCanary;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;
import dagger.android.support.DaggerApplication;

import io.reactivex.plugins.RxJavaPlugins;

import javax.inject.Inject;

public class ReaderApp extends DaggerApplication implements HasActivityInjector {

  /**
   * Stays null until onCreate completes, and is never set in the leak analyzer process because
   * onCreate returns early there.
   */
  private static ReaderApp instance;
  @Inject UserManager userManager;
  @Inject DispatchingAndroidInjector<Activity> activityInjector;
  @Inject TexidiumLogger logger;
  private ApplicationComponent applicationComponent;

  /**
   * Reads through the stored component, so calling this before applicationInjector has run throws
   * a NullPointerException.
   */
  public UserDataComponent getUserDataComponent() {
    return applicationComponent.getUserManager().getUserDataComponent();
  }

  public UserManager getUserManager() {
    return applicationComponent.getUserManager();
  }

  public static ReaderApp getInstance() {
    return instance;
  }

  @Override
  protected AndroidInjector<? extends DaggerApplication> applicationInjector() {

    applicationComponent =
        DaggerApplicationComponent.builder()
            .application(this)
            .applicationModule(new ApplicationModule(this))
            .networkModule(new NetworkModule())
            .build();

    applicationComponent.inject(this);

    return applicationComponent;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // The analyzer process gets no downloader, no error handler and no static instance.
    if (LeakCanary.isInAnalyzerProcess(this)) {
      return;
    }
    LeakCanary.install(this);

    // Both timeouts are 30,000 milliseconds, that is 30 seconds.
    PRDownloader.initialize(
        this,
        PRDownloaderConfig.newBuilder().setConnectTimeout(30_000).setReadTimeout(30_000).build());

    setRxJava2GlobalErrorHandler();

    ReaderApp.instance = this;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Runs here rather than in onCreate so secondary dex files are loaded before other app code
    // needs them.
    MultiDex.install(this);
  }

  @Override
  public DispatchingAndroidInjector<Activity> activityInjector() {
    // Dispatches through the user manager's injector, not through the injected activityInjector
    // field.
    return userManager.activityInjector();
  }

  private void setRxJava2GlobalErrorHandler() {
    RxJavaPlugins.setErrorHandler(
        e -> {
          if (e != null) {
            logger.error(e);
            // Rethrowing after logging keeps the error from being silently swallowed.
            throw (Exception) e;
          } else {
            logger.error("App.setRxJavaError: Null throwable");
          }
        });
  }
}
