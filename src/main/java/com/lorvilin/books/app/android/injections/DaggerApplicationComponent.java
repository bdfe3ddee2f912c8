/*
 * Wires the reader app's object graph. An application-wide root builds shared providers for
 * context, preferences, logging, HTTP clients and API clients, then passes them to nested scopes.
 * A user-data scope, built from a UserDataModule, supplies repositories, the sync client and the
 * book manager. A per-book scope, built from a LicensedBook, supplies reader view-model factories.
 * Each scope injects Android activities and fragments by calling MembersInjector helpers with
 * values from its own accessors or from the outer scope's fields, which its inner classes read
 * directly; the Builder must be given an ApplicationModule and a ReaderApp before build, after
 * which initialize fills every root field once, in dependency order.
 */
package com.lorvilin.books.app.android.injections;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;
import android.content.SharedPreferences;

import com.lorvilin.books.app.android.ReaderApp;
import com.lorvilin.books.app.android.ReaderApp_MembersInjector;
import com.lorvilin.books.app.android.data.BookManager;
import com.lorvilin.books.app.android.data.UserManager;
import com.lorvilin.books.app.android.data.UserManager_Factory;
import com.lorvilin.books.app.android.data.UserManager_MembersInjector;
import com.lorvilin.books.app.android.data.db.AnnotationRepository;
import com.lorvilin.books.app.android.data.db.BookDatabase;
import com.lorvilin.books.app.android.data.db.HighlightCategoryRepository;
import com.lorvilin.books.app.android.data.db.HistoryRepository;
import com.lorvilin.books.app.android.data.db.LicensedBookRepository;
import com.lorvilin.books.app.android.data.db.entity.LicensedBook;
import com.lorvilin.books.app.android.data.network.ConfigClient;
import com.lorvilin.books.app.android.data.network.ConnectivityChecker;
import com.lorvilin.books.app.android.data.network.IdentityClient;
import com.lorvilin.books.app.android.data.network.NetworkModule;
import com.lorvilin.books.app.android.data.network.NetworkModule_ProvideApiOkHttpClientFactory;
import com.lorvilin.books.app.android.data.network.NetworkModule_ProvideApiRetrofitBuilderFactory;
import com.lorvilin.books.app.android.data.network.NetworkModule_ProvideAuthInterceptorFactory;
import com.lorvilin.books.app.android.data.network.NetworkModule_ProvideConfigClientFactory;
import com.lorvilin.books.app.android.data.network.NetworkModule_ProvideConnectivityCheckerFactory;
import com.lorvilin.books.app.android.data.network.NetworkModule_ProvideGenericOkHttpClientFactory;
import com.lorvilin.books.app.android.data.network.NetworkModule_ProvideGenericRetrofitBuilderFactory;
import com.lorvilin.books.app.android.data.network.NetworkModule_ProvideIdentityClientFactory;
import com.lorvilin.books.app.android.data.network.NetworkModule_ProvideLoggingInterceptorFactory;
import com.lorvilin.books.app.android.data.network.NetworkModule_ProvideTexidiumApiClientFactory;
import com.lorvilin.books.app.android.data.network.SyncClient;
import com.lorvilin.books.app.android.data.network.TexidiumApiClient;
import com.lorvilin.books.app.android.ui.hlcategories.HighlightCategoriesActivity;
import com.lorvilin.books.app.android.ui.hlcategories.HighlightCategoriesActivity_MembersInjector;
import com.lorvilin.books.app.android.ui.hlcategories.HighlightCategoriesEditFragment;
import com.lorvilin.books.app.android.ui.hlcategories.HighlightCategoriesEditFragment_MembersInjector;
import com.lorvilin.books.app.android.ui.hlcategories.HighlightCategoriesModule_HighlightEditFragment;
import com.lorvilin.books.app.android.ui.hlcategories.HighlightCategoriesViewModelFactory;
import com.lorvilin.books.app.android.ui.hlcategories.HighlightEditCatDialogFragment;
import com.lorvilin.books.app.android.ui.hlcategories.HighlightEditCatDialogFragment_MembersInjector;
import com.lorvilin.books.app.android.ui.library.BookListFragment;
import com.lorvilin.books.app.android.ui.library.BookListFragment_MembersInjector;
import com.lorvilin.books.app.android.ui.library.LibraryActivity;
import com.lorvilin.books.app.android.ui.library.LibraryActivity_MembersInjector;
import com.lorvilin.books.app.android.ui.library.LibraryViewModelFactory;
import com.lorvilin.books.app.android.ui.login.LoginActivity;
import com.lorvilin.books.app.android.ui.login.LoginActivity_MembersInjector;
import com.lorvilin.books.app.android.ui.login.LoginViewModelFactory;
import com.lorvilin.books.app.android.ui.login.LoginViewModelFactory_Factory;
import com.lorvilin.books.app.android.ui.reader.BaseBookFragment;
import com.lorvilin.books.app.android.ui.reader.BaseBookFragment_MembersInjector;
import com.lorvilin.books.app.android.ui.reader.BookmarkListFragment;
import com.lorvilin.books.app.android.ui.reader.BookmarkListFragment_MembersInjector;
import com.lorvilin.books.app.android.ui.reader.DictionaryDialogFragment;
import com.lorvilin.books.app.android.ui.reader.DictionaryDialogFragment_MembersInjector;
import com.lorvilin.books.app.android.ui.reader.DictionaryViewModelFactory;
import com.lorvilin.books.app.android.ui.reader.HighlightListFragment;
import com.lorvilin.books.app.android.ui.reader.HighlightListFragment_MembersInjector;
import com.lorvilin.books.app.android.ui.reader.HighlightsDialogFragment;
import com.lorvilin.books.app.android.ui.reader.HighlightsDialogFragment_MembersInjector;
import com.lorvilin.books.app.android.ui.reader.HistoryListFragment;
import com.lorvilin.books.app.android.ui.reader.HistoryListFragment_MembersInjector;
import com.lorvilin.books.app.android.ui.reader.ReaderFragmentActivity;
import com.lorvilin.books.app.android.ui.reader.ReaderFragmentActivity_MembersInjector;
import com.lorvilin.books.app.android.ui.reader.ReaderViewModelFactory;
import com.lorvilin.books.app.android.ui.reader.SearchFragment;
import com.lorvilin.books.app.android.ui.reader.SearchFragment_MembersInjector;
import com.lorvilin.books.app.android.ui.reader.TocFragment;
import com.lorvilin.books.app.android.ui.reader.TocFragment_MembersInjector;
import com.lorvilin.books.app.android.util.TexidiumLogger;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;
import dagger.android.support.DaggerApplication;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.MapFactory;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

/**
 * Holds the application-scoped providers as fields so the nested component classes, being inner
 * classes, can read them without copies. The unchecked suppression covers the raw Provider casts
 * used to place subcomponent-builder providers into the injector maps.
 */
@SuppressWarnings("unchecked")
public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Anonymous provider whose get returns a new LoginActivitySubcomponentBuilder on each call, so
   * every LoginActivity injection starts its own subcomponent; it is not DoubleCheck-wrapped, so
   * nothing is cached.
   */
  private Provider<ApplicationBindingModule_BindLoginActivity.LoginActivitySubcomponent.Builder> loginActivitySubcomponentBuilderProvider;

  /**
   * Set as a side effect of the dispatchingAndroidInjectorProvider assignment in initialize; it is
   * the provider form of the one-entry LoginActivity map that
   * getMapOfClassOfAndProviderOfFactoryOf builds directly.
   */
  private Provider<Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>> mapOfClassOfAndProviderOfFactoryOfProvider;

  /**
   * Assigned last in initialize because its factory takes userManagerProvider,
   * provideConnectivityCheckerProvider and provideConfigClientProvider, which must already be set;
   * DoubleCheck makes the LoginViewModelFactory one shared instance.
   */
  private Provider<LoginViewModelFactory> loginViewModelFactoryProvider;

  /**
   * Apart from userDataBuilderProvider and dispatchingAndroidInjectorProvider, the provider fields
   * from here down are DoubleCheck-wrapped in initialize: the first get builds the value and every
   * later get, from any thread, returns that same instance.
   */
  private Provider<Context> provideApplicationContextProvider;

  private Provider<Application> provideApplicationProvider;

  private Provider<SharedPreferences> provideSharedPreferencesProvider;

  private Provider<TexidiumLogger> provideTexidiumLoggerProvider;

  private Provider<HttpLoggingInterceptor> provideLoggingInterceptorProvider;

  /**
   * Generic client built from the logging interceptor alone; ConfigClient and IdentityClient are
   * built on this chain, while TexidiumApiClient uses the separate API chain that adds the auth
   * interceptor.
   */
  private Provider<OkHttpClient> provideGenericOkHttpClientProvider;

  private Provider<Retrofit.Builder> provideGenericRetrofitBuilderProvider;

  private Provider<ConfigClient> provideConfigClientProvider;

  private Provider<IdentityClient> provideIdentityClientProvider;

  /**
   * Not cached: each get yields a new UserDataComponentBuilder with no module set, and UserManager
   * receives this provider rather than a built builder.
   */
  private Provider<UserDataComponent.Builder> userDataBuilderProvider;

  /**
   * Not DoubleCheck-wrapped; it is created over the LoginActivity-only map provider and an empty
   * second map and is passed to UserManager's factory as a provider.
   */
  private DispatchingAndroidInjector_Factory dispatchingAndroidInjectorProvider;

  private Provider<Interceptor> provideAuthInterceptorProvider;

  /**
   * API client: takes the logging interceptor, the auth interceptor, the identity client and the
   * logger, so it is assigned only after all four exist.
   */
  private Provider<OkHttpClient> provideApiOkHttpClientProvider;

  private Provider<Retrofit.Builder> provideApiRetrofitBuilderProvider;

  /**
   * Built on the API Retrofit builder plus the config client, logger and preferences.
   */
  private Provider<TexidiumApiClient> provideTexidiumApiClientProvider;

  /**
   * UserManager needs the identity client, API client, user-data builder provider and activity
   * injector provider, so its assignment follows all of them in initialize.
   */
  private Provider<UserManager> userManagerProvider;

  private Provider<ConnectivityChecker> provideConnectivityCheckerProvider;

  /**
   * The executor handed to every repository that the user-data scope creates.
   */
  private Provider<Executor> provideExecutorProvider;

  /**
   * The ReaderApp given to the Builder, copied in initialize and injected into LoginActivity as
   * its application.
   */
  private ReaderApp application;

  /**
   * Private: instances come only from Builder.build, which has already checked the required
   * inputs.
   */
  private DaggerApplicationComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * The returned builder must receive applicationModule and application before build, or build
   * throws IllegalStateException.
   */
  public static ApplicationComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Builds a one-entry map from LoginActivity to its builder provider on each call; the raw cast
   * lets a Provider of the subcomponent builder stand in for a Provider of
   * AndroidInjector.Factory. At the root level LoginActivity is the only activity class
   * registered.
   */
  private Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>> getMapOfClassOfAndProviderOfFactoryOf() {
    return Collections.<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>singletonMap(LoginActivity.class, (Provider) loginActivitySubcomponentBuilderProvider);
  }

  /**
   * Returns a new DispatchingAndroidInjector on every call, over the LoginActivity-only map and an
   * empty second map.
   */
  private DispatchingAndroidInjector<Activity> getDispatchingAndroidInjectorOfActivity() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(getMapOfClassOfAndProviderOfFactoryOf(), Collections.emptyMap());
  }

  /**
   * This and the next three getters, for broadcast receivers, framework fragments, services and
   * content providers, use only empty maps, so no class of those kinds is registered; the nested
   * scopes reuse them from this outer instance.
   */
  private DispatchingAndroidInjector<BroadcastReceiver> getDispatchingAndroidInjectorOfBroadcastReceiver() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.emptyMap(), Collections.emptyMap());
  }

  private DispatchingAndroidInjector<Fragment> getDispatchingAndroidInjectorOfFragment() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.emptyMap(), Collections.emptyMap());
  }

  private DispatchingAndroidInjector<Service> getDispatchingAndroidInjectorOfService() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.emptyMap(), Collections.emptyMap());
  }

  private DispatchingAndroidInjector<ContentProvider> getDispatchingAndroidInjectorOfContentProvider() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.emptyMap(), Collections.emptyMap());
  }

  /**
   * Support-library fragment injector, also empty here; only
   * HighlightCategoriesActivitySubcomponentImpl defines a non-empty support-fragment map.
   */
  private DispatchingAndroidInjector<android.support.v4.app.Fragment> getDispatchingAndroidInjectorOfFragment2() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.emptyMap(), Collections.emptyMap());
  }

  /**
   * Order matters: each create call receives the current value of the fields it depends on, so a
   * field used before its assignment would be passed as null. For example
   * provideGenericOkHttpClientProvider must follow provideLoggingInterceptorProvider, and
   * userManagerProvider must follow the identity, API client, user-data builder and dispatching
   * injector providers.
   */
  private void initialize(final Builder builder) {
    this.loginActivitySubcomponentBuilderProvider = new Provider<ApplicationBindingModule_BindLoginActivity.LoginActivitySubcomponent.Builder>() {
      @Override
      public ApplicationBindingModule_BindLoginActivity.LoginActivitySubcomponent.Builder get() {
        return new LoginActivitySubcomponentBuilder();
      }
    };
    // These four ApplicationModule bindings are DoubleCheck-wrapped, so context, application,
    // preferences and logger are each built once and shared by every nested scope.
    this.provideApplicationContextProvider = DoubleCheck.provider(ApplicationModule_ProvideApplicationContextFactory.create(builder.applicationModule));
    this.provideApplicationProvider = DoubleCheck.provider(ApplicationModule_ProvideApplicationFactory.create(builder.applicationModule));
    this.provideSharedPreferencesProvider = DoubleCheck.provider(ApplicationModule_ProvideSharedPreferencesFactory.create(builder.applicationModule));
    this.provideTexidiumLoggerProvider = DoubleCheck.provider(ApplicationModule_ProvideTexidiumLoggerFactory.create(builder.applicationModule));
    this.provideLoggingInterceptorProvider = DoubleCheck.provider(NetworkModule_ProvideLoggingInterceptorFactory.create(builder.networkModule));
    // Chain: logging interceptor, then generic OkHttp client, then generic Retrofit builder, each
    // factory given the provider assigned just before it.
    this.provideGenericOkHttpClientProvider = DoubleCheck.provider(NetworkModule_ProvideGenericOkHttpClientFactory.create(builder.networkModule, provideLoggingInterceptorProvider));
    this.provideGenericRetrofitBuilderProvider = DoubleCheck.provider(NetworkModule_ProvideGenericRetrofitBuilderFactory.create(builder.networkModule, provideGenericOkHttpClientProvider));
    // ConfigClient and IdentityClient share the same generic Retrofit builder instance;
    // IdentityClient also takes ConfigClient, so it is assigned after it.
    this.provideConfigClientProvider = DoubleCheck.provider(NetworkModule_ProvideConfigClientFactory.create(builder.networkModule, provideGenericRetrofitBuilderProvider, provideTexidiumLoggerProvider, provideSharedPreferencesProvider));
    this.provideIdentityClientProvider = DoubleCheck.provider(NetworkModule_ProvideIdentityClientFactory.create(builder.networkModule, provideApplicationProvider, provideGenericRetrofitBuilderProvider, provideConfigClientProvider, provideTexidiumLoggerProvider, provideSharedPreferencesProvider));
    this.userDataBuilderProvider = new Provider<UserDataComponent.Builder>() {
      @Override
      public UserDataComponent.Builder get() {
        return new UserDataComponentBuilder();
      }
    };
    // The assignment inside the argument stores the map provider in
    // mapOfClassOfAndProviderOfFactoryOfProvider while also passing it on; builder(1) sizes it for
    // the single LoginActivity entry.
    this.dispatchingAndroidInjectorProvider = DispatchingAndroidInjector_Factory.create(mapOfClassOfAndProviderOfFactoryOfProvider = MapProviderFactory.<Class<? extends Activity>, AndroidInjector.Factory<? extends Activity>>builder(1).put(LoginActivity.class, (Provider) loginActivitySubcomponentBuilderProvider).build(), MapFactory.emptyMapProvider());
    // The auth interceptor is built from SharedPreferences only; the API OkHttp client then
    // combines it with the logging interceptor and the identity client, so the API chain depends
    // on the generic chain being assembled first.
    this.provideAuthInterceptorProvider = DoubleCheck.provider(NetworkModule_ProvideAuthInterceptorFactory.create(builder.networkModule, provideSharedPreferencesProvider));
    this.provideApiOkHttpClientProvider = DoubleCheck.provider(NetworkModule_ProvideApiOkHttpClientFactory.create(builder.networkModule, provideLoggingInterceptorProvider, provideAuthInterceptorProvider, provideIdentityClientProvider, provideTexidiumLoggerProvider));
    this.provideApiRetrofitBuilderProvider = DoubleCheck.provider(NetworkModule_ProvideApiRetrofitBuilderFactory.create(builder.networkModule, provideApiOkHttpClientProvider));
    this.provideTexidiumApiClientProvider = DoubleCheck.provider(NetworkModule_ProvideTexidiumApiClientFactory.create(builder.networkModule, provideApiRetrofitBuilderProvider, provideConfigClientProvider, provideTexidiumLoggerProvider, provideSharedPreferencesProvider));
    // UserManager receives the user-data builder and activity injector as providers, not built
    // values, so it can call get on them later; getUserManager and injectReaderApp both hand out
    // this same cached instance.
    this.userManagerProvider = DoubleCheck.provider(UserManager_Factory.create(provideApplicationProvider, provideIdentityClientProvider, userDataBuilderProvider, provideSharedPreferencesProvider, provideTexidiumLoggerProvider, dispatchingAndroidInjectorProvider, provideTexidiumApiClientProvider));
    this.provideConnectivityCheckerProvider = DoubleCheck.provider(NetworkModule_ProvideConnectivityCheckerFactory.create(builder.networkModule, provideApplicationProvider));
    // A root singleton, so repositories from every user-data scope receive the same executor.
    this.provideExecutorProvider = DoubleCheck.provider(ApplicationModule_ProvideExecutorFactory.create(builder.applicationModule));
    // Kept as a plain field: LoginActivity injection passes this exact ReaderApp, whereas
    // application() returns whatever ApplicationModule provides.
    this.application = builder.application;
    this.loginViewModelFactoryProvider = DoubleCheck.provider(LoginViewModelFactory_Factory.create(userManagerProvider, provideSharedPreferencesProvider, provideConnectivityCheckerProvider, provideConfigClientProvider));
  }

  /**
   * Injects a DaggerApplication with the root-level injectors only, where LoginActivity is the
   * sole registered activity.
   */
  @Override
  public void inject(DaggerApplication application) {
    injectDaggerApplication(application);
  }

  @Override
  public Context applicationContext() {
    // This and the next three accessors return the cached DoubleCheck instances, so callers share
    // the same objects that the injected classes hold.
    return provideApplicationContextProvider.get();
  }

  @Override
  public Application application() {
    return provideApplicationProvider.get();
  }

  @Override
  public SharedPreferences sharedPreferences() {
    return provideSharedPreferencesProvider.get();
  }

  @Override
  public TexidiumLogger texidiumLogger() {
    return provideTexidiumLoggerProvider.get();
  }

  /**
   * Bypasses userDataBuilderProvider but behaves the same: a new builder per call, whose build
   * throws until userDataModule is set.
   */
  @Override
  public UserDataComponent.Builder userDataBuilder() {
    return new UserDataComponentBuilder();
  }

  @Override
  public UserManager getUserManager() {
    // Cached instance, the same one injected into ReaderApp.
    return userManagerProvider.get();
  }

  @Override
  public void inject(ReaderApp readerApp) {
    injectReaderApp(readerApp);
  }

  /**
   * Sets the five framework injectors, marks the application as injected, then sets the
   * support-fragment injector; each getter builds a fresh injector, so these fields do not share
   * injector instances.
   */
  private DaggerApplication injectDaggerApplication(DaggerApplication instance) {
    DaggerApplication_MembersInjector.injectActivityInjector(instance, getDispatchingAndroidInjectorOfActivity());
    DaggerApplication_MembersInjector.injectBroadcastReceiverInjector(instance, getDispatchingAndroidInjectorOfBroadcastReceiver());
    DaggerApplication_MembersInjector.injectFragmentInjector(instance, getDispatchingAndroidInjectorOfFragment());
    DaggerApplication_MembersInjector.injectServiceInjector(instance, getDispatchingAndroidInjectorOfService());
    DaggerApplication_MembersInjector.injectContentProviderInjector(instance, getDispatchingAndroidInjectorOfContentProvider());
    DaggerApplication_MembersInjector.injectSetInjected(instance);
    dagger.android.support.DaggerApplication_MembersInjector.injectSupportFragmentInjector(instance, getDispatchingAndroidInjectorOfFragment2());
    return instance;
  }

  /**
   * Repeats the DaggerApplication steps, then fills ReaderApp's own fields: a further activity
   * injector over the LoginActivity-only map, the shared UserManager and the shared logger.
   */
  private ReaderApp injectReaderApp(ReaderApp instance) {
    DaggerApplication_MembersInjector.injectActivityInjector(instance, getDispatchingAndroidInjectorOfActivity());
    DaggerApplication_MembersInjector.injectBroadcastReceiverInjector(instance, getDispatchingAndroidInjectorOfBroadcastReceiver());
    DaggerApplication_MembersInjector.injectFragmentInjector(instance, getDispatchingAndroidInjectorOfFragment());
    DaggerApplication_MembersInjector.injectServiceInjector(instance, getDispatchingAndroidInjectorOfService());
    DaggerApplication_MembersInjector.injectContentProviderInjector(instance, getDispatchingAndroidInjectorOfContentProvider());
    DaggerApplication_MembersInjector.injectSetInjected(instance);
    dagger.android.support.DaggerApplication_MembersInjector.injectSupportFragmentInjector(instance, getDispatchingAndroidInjectorOfFragment2());
    // This call builds another DispatchingAndroidInjector, distinct from the one set on the
    // DaggerApplication field, though both cover only LoginActivity.
    ReaderApp_MembersInjector.injectActivityInjector(instance, getDispatchingAndroidInjectorOfActivity());
    ReaderApp_MembersInjector.injectUserManager(instance, userManagerProvider.get());
    ReaderApp_MembersInjector.injectLogger(instance, provideTexidiumLoggerProvider.get());
    return instance;
  }

  /**
   * Handed out by loginActivitySubcomponentBuilderProvider; it is seeded with the activity before
   * build checks the seed.
   */
  private final class LoginActivitySubcomponentBuilder extends ApplicationBindingModule_BindLoginActivity.LoginActivitySubcomponent.Builder {
    private LoginActivity seedInstance;

    @Override
    public ApplicationBindingModule_BindLoginActivity.LoginActivitySubcomponent build() {
      // Build without a seed throws IllegalStateException naming LoginActivity; past this check
      // the seed is unused, since LoginActivitySubcomponentImpl ignores the builder.
      if (seedInstance == null) {
        throw new IllegalStateException(LoginActivity.class.getCanonicalName() + " must be set");
      }
      return new LoginActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(LoginActivity instance) {
      // Null is rejected here by Preconditions.checkNotNull, so a null seed fails at seeding
      // rather than at build.
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Holds no state of its own; every dependency is read from the enclosing root component.
   */
  private final class LoginActivitySubcomponentImpl implements ApplicationBindingModule_BindLoginActivity.LoginActivitySubcomponent {
    private LoginActivitySubcomponentImpl(LoginActivitySubcomponentBuilder builder) {
    }

    @Override
    public void inject(LoginActivity activity) {
      injectLoginActivity(activity);
    }

    /**
     * Both fragment injectors passed here have empty maps, so no child fragment class of
     * LoginActivity is registered; the view-model factory, logger and preferences are the root
     * singletons.
     */
    private LoginActivity injectLoginActivity(LoginActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(instance, getDispatchingAndroidInjectorOfFragment2());
      DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(instance, getDispatchingAndroidInjectorOfFragment());
      LoginActivity_MembersInjector.injectApplication(instance, application);
      LoginActivity_MembersInjector.injectViewModelFactory(instance, loginViewModelFactoryProvider.get());
      LoginActivity_MembersInjector.injectLOG(instance, provideTexidiumLoggerProvider.get());
      LoginActivity_MembersInjector.injectSharedPreferences(instance, provideSharedPreferencesProvider.get());
      return instance;
    }
  }

  /**
   * Returned by userDataBuilder and userDataBuilderProvider; the setter returns this so calls can
   * be chained before build.
   */
  private final class UserDataComponentBuilder implements UserDataComponent.Builder {
    private UserDataModule userDataModule;

    @Override
    public UserDataComponent build() {
      // UserDataModule is mandatory; build without it throws IllegalStateException.
      if (userDataModule == null) {
        throw new IllegalStateException(UserDataModule.class.getCanonicalName() + " must be set");
      }
      return new UserDataComponentImpl(this);
    }

    @Override
    public UserDataComponentBuilder userDataModule(UserDataModule userDataModule) {
      this.userDataModule = Preconditions.checkNotNull(userDataModule);
      return this;
    }
  }

  /**
   * User-data scope. It keeps no caches of its own: each repository, SyncClient or BookManager
   * accessor calls the module method again, so whether two calls share one object is decided
   * inside UserDataModule. Root singletons come from the outer fields.
   */
  private final class UserDataComponentImpl implements UserDataComponent {
    private Provider<UserDataBindingModule_LibraryActivity.LibraryActivitySubcomponent.Builder> libraryActivitySubcomponentBuilderProvider;

    private Provider<UserDataBindingModule_HighlightEditActivity.HighlightCategoriesActivitySubcomponent.Builder> highlightCategoriesActivitySubcomponentBuilderProvider;

    private UserDataModule userDataModule;

    private UserDataComponentImpl(UserDataComponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Three-entry activity map: LoginActivity from the root plus LibraryActivity and
     * HighlightCategoriesActivity, so an activity injector from this scope reaches all three while
     * the root one reaches only LoginActivity.
     */
    private Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>> getMapOfClassOfAndProviderOfFactoryOf() {
      return MapBuilder.<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>newMapBuilder(3).put(LoginActivity.class, (Provider) loginActivitySubcomponentBuilderProvider).put(LibraryActivity.class, (Provider) libraryActivitySubcomponentBuilderProvider).put(HighlightCategoriesActivity.class, (Provider) highlightCategoriesActivitySubcomponentBuilderProvider).build();
    }

    private DispatchingAndroidInjector<Activity> getDispatchingAndroidInjectorOfActivity() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(getMapOfClassOfAndProviderOfFactoryOf(), Collections.emptyMap());
    }

    /**
     * Built anew on each call, from the application and a fresh highlightCategoryRepository call.
     */
    private HighlightCategoriesViewModelFactory getHighlightCategoriesViewModelFactory() {
      return UserDataModule_ProvideHighlightCategoriesViewModelFactoryFactory.proxyProvideHighlightCategoriesViewModelFactory(userDataModule, provideApplicationProvider.get(), highlightCategoryRepository());
    }

    private LibraryViewModelFactory getLibraryViewModelFactory() {
      // Each call asks for bookManager() and syncClient() separately, and bookManager() itself
      // calls syncClient(), so one library view-model factory makes two SyncClient requests to the
      // module.
      return UserDataModule_ProvideLibraryViewModelFactoryFactory.proxyProvideLibraryViewModelFactory(userDataModule, provideApplicationProvider.get(), licensedBookRepository(), userManagerProvider.get(), bookManager(), provideSharedPreferencesProvider.get(), syncClient(), provideConfigClientProvider.get());
    }

    /**
     * Stores only the two builder providers and the module; both providers return a new builder on
     * every get.
     */
    private void initialize(final UserDataComponentBuilder builder) {
      this.libraryActivitySubcomponentBuilderProvider = new Provider<UserDataBindingModule_LibraryActivity.LibraryActivitySubcomponent.Builder>() {
        @Override
        public UserDataBindingModule_LibraryActivity.LibraryActivitySubcomponent.Builder get() {
          return new LibraryActivitySubcomponentBuilder();
        }
      };
      this.highlightCategoriesActivitySubcomponentBuilderProvider = new Provider<UserDataBindingModule_HighlightEditActivity.HighlightCategoriesActivitySubcomponent.Builder>() {
        @Override
        public UserDataBindingModule_HighlightEditActivity.HighlightCategoriesActivitySubcomponent.Builder get() {
          return new HighlightCategoriesActivitySubcomponentBuilder();
        }
      };
      this.userDataModule = builder.userDataModule;
    }

    @Override
    public void inject(DaggerApplication application) {
      // Injects the application with this scope's three-entry activity injector; the other
      // injector kinds still come from the root.
      injectDaggerApplication(application);
    }

    @Override
    public void inject(UserManager manager) {
      // The activity injector set here is the three-entry one, unlike the LoginActivity-only
      // injector provider the root passes through UserManager_Factory.
      injectUserManager(manager);
    }

    @Override
    public void inject(HighlightEditCatDialogFragment fragment) {
      injectHighlightEditCatDialogFragment(fragment);
    }

    @Override
    public void inject(LibraryActivity activity) {
      injectLibraryActivity(activity);
    }

    @Override
    public void inject(BookListFragment fragment) {
      injectBookListFragment(fragment);
    }

    @Override
    public BookDatabase bookDatabase() {
      // No caching here: each call invokes the module method.
      return UserDataModule_ProvidesBookDatabaseFactory.proxyProvidesBookDatabase(userDataModule);
    }

    @Override
    public AnnotationRepository annotationRepository() {
      // Each repository accessor passes the shared root executor and goes back to the module on
      // every call.
      return UserDataModule_ProvidesAnnotationRepositoryFactory.proxyProvidesAnnotationRepository(userDataModule, provideExecutorProvider.get());
    }

    @Override
    public HighlightCategoryRepository highlightCategoryRepository() {
      return UserDataModule_ProvidesHighlightCategoryRepositoryFactory.proxyProvidesHighlightCategoryRepository(userDataModule, provideExecutorProvider.get());
    }

    @Override
    public HistoryRepository historyRepository() {
      return UserDataModule_ProvidesHistoryRepositoryFactory.proxyProvidesHistoryRepository(userDataModule, provideExecutorProvider.get());
    }

    @Override
    public LicensedBookRepository licensedBookRepository() {
      return UserDataModule_ProvidesLicensedBookRepositoryFactory.proxyProvidesLicensedBookRepository(userDataModule, provideExecutorProvider.get());
    }

    @Override
    public SyncClient syncClient() {
      // Calls three repository accessors, so each SyncClient request also makes three module
      // calls, plus root singletons including UserManager.
      return UserDataModule_ProvideSyncClientFactory.proxyProvideSyncClient(userDataModule, provideApplicationProvider.get(), provideTexidiumApiClientProvider.get(), provideSharedPreferencesProvider.get(), licensedBookRepository(), annotationRepository(), highlightCategoryRepository(), provideTexidiumLoggerProvider.get(), provideConnectivityCheckerProvider.get(), userManagerProvider.get());
    }

    @Override
    public BookManager bookManager() {
      // Passes a fresh BookComponentBuilder with no book set, plus a syncClient() call; whoever
      // builds from it must set bookModule first or build throws.
      return UserDataModule_ProvideBookManagerFactory.proxyProvideBookManager(userDataModule, provideApplicationProvider.get(), new BookComponentBuilder(), licensedBookRepository(), historyRepository(), provideTexidiumLoggerProvider.get(), syncClient(), provideSharedPreferencesProvider.get(), provideTexidiumApiClientProvider.get(), userManagerProvider.get());
    }

    @Override
    public BookComponent.Builder bookComponent() {
      // New builder per call; the caller supplies the LicensedBook before build.
      return new BookComponentBuilder();
    }

    /**
     * Same steps as the root version except the activity injector: the unqualified getter resolves
     * to this class's three-entry map, while the other getters come from the enclosing root.
     */
    private DaggerApplication injectDaggerApplication(DaggerApplication instance) {
      DaggerApplication_MembersInjector.injectActivityInjector(instance, getDispatchingAndroidInjectorOfActivity());
      DaggerApplication_MembersInjector.injectBroadcastReceiverInjector(instance, getDispatchingAndroidInjectorOfBroadcastReceiver());
      DaggerApplication_MembersInjector.injectFragmentInjector(instance, getDispatchingAndroidInjectorOfFragment());
      DaggerApplication_MembersInjector.injectServiceInjector(instance, getDispatchingAndroidInjectorOfService());
      DaggerApplication_MembersInjector.injectContentProviderInjector(instance, getDispatchingAndroidInjectorOfContentProvider());
      DaggerApplication_MembersInjector.injectSetInjected(instance);
      dagger.android.support.DaggerApplication_MembersInjector.injectSupportFragmentInjector(instance, getDispatchingAndroidInjectorOfFragment2());
      return instance;
    }

    /**
     * Sets the three-entry activity injector and the shared API client.
     */
    private UserManager injectUserManager(UserManager instance) {
      UserManager_MembersInjector.injectActivityInjector(instance, getDispatchingAndroidInjectorOfActivity());
      UserManager_MembersInjector.injectApiClient(instance, provideTexidiumApiClientProvider.get());
      return instance;
    }

    private HighlightEditCatDialogFragment injectHighlightEditCatDialogFragment(HighlightEditCatDialogFragment instance) {
      // The fragment gets a new highlight-categories factory on each injection.
      HighlightEditCatDialogFragment_MembersInjector.injectViewModelFactory(instance, getHighlightCategoriesViewModelFactory());
      return instance;
    }

    /**
     * Field-injects a LibraryActivity called directly through UserDataComponent.inject;
     * LibraryActivitySubcomponentImpl repeats the same steps for the dispatch path. No fragment
     * injectors are set here.
     */
    private LibraryActivity injectLibraryActivity(LibraryActivity instance) {
      LibraryActivity_MembersInjector.injectLOG(instance, provideTexidiumLoggerProvider.get());
      LibraryActivity_MembersInjector.injectMPreferences(instance, provideSharedPreferencesProvider.get());
      LibraryActivity_MembersInjector.injectConnectivityChecker(instance, provideConnectivityCheckerProvider.get());
      LibraryActivity_MembersInjector.injectBookManager(instance, bookManager());
      LibraryActivity_MembersInjector.injectViewModelFactory(instance, getLibraryViewModelFactory());
      return instance;
    }

    private BookListFragment injectBookListFragment(BookListFragment instance) {
      BookListFragment_MembersInjector.injectSharedPreferences(instance, provideSharedPreferencesProvider.get());
      BookListFragment_MembersInjector.injectViewModelFactory(instance, getLibraryViewModelFactory());
      return instance;
    }

    /**
     * Handed out by libraryActivitySubcomponentBuilderProvider; it must be seeded with the
     * LibraryActivity before build.
     */
    private final class LibraryActivitySubcomponentBuilder extends UserDataBindingModule_LibraryActivity.LibraryActivitySubcomponent.Builder {
      private LibraryActivity seedInstance;

      @Override
      public UserDataBindingModule_LibraryActivity.LibraryActivitySubcomponent build() {
        // Without a seed, build throws IllegalStateException naming LibraryActivity.
        if (seedInstance == null) {
          throw new IllegalStateException(LibraryActivity.class.getCanonicalName() + " must be set");
        }
        return new LibraryActivitySubcomponentImpl(this);
      }

      @Override
      public void seedInstance(LibraryActivity instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
    }

    /**
     * Stateless; its own injectLibraryActivity shadows the enclosing method with the same name and
     * performs the same steps, reading everything from the user-data scope.
     */
    private final class LibraryActivitySubcomponentImpl implements UserDataBindingModule_LibraryActivity.LibraryActivitySubcomponent {
      private LibraryActivitySubcomponentImpl(LibraryActivitySubcomponentBuilder builder) {
      }

      @Override
      public void inject(LibraryActivity activity) {
        injectLibraryActivity(activity);
      }

      private LibraryActivity injectLibraryActivity(LibraryActivity instance) {
        LibraryActivity_MembersInjector.injectLOG(instance, provideTexidiumLoggerProvider.get());
        LibraryActivity_MembersInjector.injectMPreferences(instance, provideSharedPreferencesProvider.get());
        LibraryActivity_MembersInjector.injectConnectivityChecker(instance, provideConnectivityCheckerProvider.get());
        LibraryActivity_MembersInjector.injectBookManager(instance, bookManager());
        LibraryActivity_MembersInjector.injectViewModelFactory(instance, getLibraryViewModelFactory());
        return instance;
      }
    }

    /**
     * Same seeding and null-check pattern as the other activity subcomponent builders.
     */
    private final class HighlightCategoriesActivitySubcomponentBuilder extends UserDataBindingModule_HighlightEditActivity.HighlightCategoriesActivitySubcomponent.Builder {
      private HighlightCategoriesActivity seedInstance;

      @Override
      public UserDataBindingModule_HighlightEditActivity.HighlightCategoriesActivitySubcomponent build() {
        if (seedInstance == null) {
          throw new IllegalStateException(HighlightCategoriesActivity.class.getCanonicalName() + " must be set");
        }
        return new HighlightCategoriesActivitySubcomponentImpl(this);
      }

      @Override
      public void seedInstance(HighlightCategoriesActivity instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
    }

    /**
     * Adds a support-fragment level: its own map lets HighlightCategoriesEditFragment be injected
     * as a child of this activity.
     */
    private final class HighlightCategoriesActivitySubcomponentImpl implements UserDataBindingModule_HighlightEditActivity.HighlightCategoriesActivitySubcomponent {
      private Provider<HighlightCategoriesModule_HighlightEditFragment.HighlightCategoriesEditFragmentSubcomponent.Builder> highlightCategoriesEditFragmentSubcomponentBuilderProvider;

      private HighlightCategoriesActivitySubcomponentImpl(HighlightCategoriesActivitySubcomponentBuilder builder) {
        initialize(builder);
      }

      /**
       * One-entry map for HighlightCategoriesEditFragment, built on each call.
       */
      private Map<Class<? extends android.support.v4.app.Fragment>, Provider<AndroidInjector.Factory<? extends android.support.v4.app.Fragment>>> getMapOfClassOfAndProviderOfFactoryOf() {
        return Collections.<Class<? extends android.support.v4.app.Fragment>, Provider<AndroidInjector.Factory<? extends android.support.v4.app.Fragment>>>singletonMap(HighlightCategoriesEditFragment.class, (Provider) highlightCategoriesEditFragmentSubcomponentBuilderProvider);
      }

      /**
       * Within this class and the classes nested in it, this getter shadows the root method of the
       * same name, so code here needing the root framework-fragment injector must qualify the call
       * with DaggerApplicationComponent.this.
       */
      private DispatchingAndroidInjector<android.support.v4.app.Fragment> getDispatchingAndroidInjectorOfFragment() {
        return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(getMapOfClassOfAndProviderOfFactoryOf(), Collections.emptyMap());
      }

      private void initialize(final HighlightCategoriesActivitySubcomponentBuilder builder) {
        this.highlightCategoriesEditFragmentSubcomponentBuilderProvider = new Provider<HighlightCategoriesModule_HighlightEditFragment.HighlightCategoriesEditFragmentSubcomponent.Builder>() {
          @Override
          public HighlightCategoriesModule_HighlightEditFragment.HighlightCategoriesEditFragmentSubcomponent.Builder get() {
            return new HighlightCategoriesEditFragmentSubcomponentBuilder();
          }
        };
      }

      @Override
      public void inject(HighlightCategoriesActivity activity) {
        injectHighlightCategoriesActivity(activity);
      }

      private HighlightCategoriesActivity injectHighlightCategoriesActivity(HighlightCategoriesActivity instance) {
        // The support-fragment injector is this class's one-entry map; the framework-fragment
        // injector is the root's empty one, reached through the qualified call.
        DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(instance, getDispatchingAndroidInjectorOfFragment());
        DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(instance, DaggerApplicationComponent.this.getDispatchingAndroidInjectorOfFragment());
        HighlightCategoriesActivity_MembersInjector.injectApiClient(instance, provideTexidiumApiClientProvider.get());
        // Gets a new SyncClient through the module, with its three repository calls.
        HighlightCategoriesActivity_MembersInjector.injectSyncClient(instance, syncClient());
        HighlightCategoriesActivity_MembersInjector.injectLOG(instance, provideTexidiumLoggerProvider.get());
        return instance;
      }

      /**
       * Seeded with the fragment before build, like the activity builders.
       */
      private final class HighlightCategoriesEditFragmentSubcomponentBuilder extends HighlightCategoriesModule_HighlightEditFragment.HighlightCategoriesEditFragmentSubcomponent.Builder {
        private HighlightCategoriesEditFragment seedInstance;

        @Override
        public HighlightCategoriesModule_HighlightEditFragment.HighlightCategoriesEditFragmentSubcomponent build() {
          if (seedInstance == null) {
            throw new IllegalStateException(HighlightCategoriesEditFragment.class.getCanonicalName() + " must be set");
          }
          return new HighlightCategoriesEditFragmentSubcomponentImpl(this);
        }

        @Override
        public void seedInstance(HighlightCategoriesEditFragment instance) {
          this.seedInstance = Preconditions.checkNotNull(instance);
        }
      }

      /**
       * Stateless; injection reads from the enclosing activity and user-data scopes.
       */
      private final class HighlightCategoriesEditFragmentSubcomponentImpl implements HighlightCategoriesModule_HighlightEditFragment.HighlightCategoriesEditFragmentSubcomponent {
        private HighlightCategoriesEditFragmentSubcomponentImpl(HighlightCategoriesEditFragmentSubcomponentBuilder builder) {
        }

        @Override
        public void inject(HighlightCategoriesEditFragment fragment) {
          injectHighlightCategoriesEditFragment(fragment);
        }

        private HighlightCategoriesEditFragment injectHighlightCategoriesEditFragment(HighlightCategoriesEditFragment instance) {
          // The unqualified call resolves to the enclosing activity subcomponent's getter, so the
          // fragment's child injector also knows only HighlightCategoriesEditFragment.
          DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, getDispatchingAndroidInjectorOfFragment());
          HighlightCategoriesEditFragment_MembersInjector.injectViewModelFactory(instance, getHighlightCategoriesViewModelFactory());
          return instance;
        }
      }
    }

    /**
     * Per-book builder; the field named bookModule holds the LicensedBook itself, not a module
     * object.
     */
    private final class BookComponentBuilder implements BookComponent.Builder {
      private LicensedBook bookModule;

      @Override
      public BookComponent build() {
        // Build without a book throws IllegalStateException naming LicensedBook.
        if (bookModule == null) {
          throw new IllegalStateException(LicensedBook.class.getCanonicalName() + " must be set");
        }
        return new BookComponentImpl(this);
      }

      @Override
      public BookComponentBuilder bookModule(LicensedBook bookModule) {
        this.bookModule = Preconditions.checkNotNull(bookModule);
        return this;
      }
    }

    /**
     * Per-book scope: stores the seeded LicensedBook and builds view-model factories on demand
     * from it and from user-data and root dependencies.
     */
    private final class BookComponentImpl implements BookComponent {
      private LicensedBook bookModule;

      private BookComponentImpl(BookComponentBuilder builder) {
        initialize(builder);
      }

      /**
       * A new ReaderViewModelFactory on each call, so each injected reader activity or fragment
       * gets its own factory, all wrapping the same LicensedBook; its bookManager() call also
       * triggers a SyncClient request, on top of four repository accessors.
       */
      private ReaderViewModelFactory getReaderViewModelFactory() {
        return new ReaderViewModelFactory(provideApplicationProvider.get(), bookModule, bookManager(), licensedBookRepository(), historyRepository(), annotationRepository(), highlightCategoryRepository(), provideSharedPreferencesProvider.get(), provideTexidiumLoggerProvider.get());
      }

      /**
       * Needs only root singletons, the API client and the connectivity checker; the book plays no
       * part.
       */
      private DictionaryViewModelFactory getDictionaryViewModelFactory() {
        return new DictionaryViewModelFactory(provideTexidiumApiClientProvider.get(), provideConnectivityCheckerProvider.get());
      }

      private void initialize(BookComponentBuilder builder) {
        // Copies the seeded book; build has already guaranteed it is non-null.
        this.bookModule = builder.bookModule;
      }

      @Override
      public void inject(DaggerApplication application) {
        injectDaggerApplication(application);
      }

      @Override
      public void inject(ReaderFragmentActivity activity) {
        injectReaderFragmentActivity(activity);
      }

      @Override
      public void inject(SearchFragment fragment) {
        injectSearchFragment(fragment);
      }

      @Override
      public void inject(BaseBookFragment fragment) {
        injectBaseBookFragment(fragment);
      }

      @Override
      public void inject(TocFragment fragment) {
        injectTocFragment(fragment);
      }

      @Override
      public void inject(HighlightListFragment fragment) {
        injectHighlightListFragment(fragment);
      }

      @Override
      public void inject(BookmarkListFragment fragment) {
        injectBookmarkListFragment(fragment);
      }

      @Override
      public void inject(HistoryListFragment fragment) {
        injectHistoryListFragment(fragment);
      }

      @Override
      public void inject(HighlightsDialogFragment fragment) {
        injectHighlightsDialogFragment(fragment);
      }

      @Override
      public void inject(DictionaryDialogFragment fragment) {
        injectDictionaryDialogFragment(fragment);
      }

      /**
       * The activity injector resolves to the user-data scope's three-entry getter, since this
       * class defines none; the remaining kinds are qualified to the root.
       */
      private DaggerApplication injectDaggerApplication(DaggerApplication instance) {
        DaggerApplication_MembersInjector.injectActivityInjector(instance, getDispatchingAndroidInjectorOfActivity());
        DaggerApplication_MembersInjector.injectBroadcastReceiverInjector(instance, DaggerApplicationComponent.this.getDispatchingAndroidInjectorOfBroadcastReceiver());
        DaggerApplication_MembersInjector.injectFragmentInjector(instance, DaggerApplicationComponent.this.getDispatchingAndroidInjectorOfFragment());
        DaggerApplication_MembersInjector.injectServiceInjector(instance, DaggerApplicationComponent.this.getDispatchingAndroidInjectorOfService());
        DaggerApplication_MembersInjector.injectContentProviderInjector(instance, DaggerApplicationComponent.this.getDispatchingAndroidInjectorOfContentProvider());
        DaggerApplication_MembersInjector.injectSetInjected(instance);
        dagger.android.support.DaggerApplication_MembersInjector.injectSupportFragmentInjector(instance, DaggerApplicationComponent.this.getDispatchingAndroidInjectorOfFragment2());
        return instance;
      }

      private ReaderFragmentActivity injectReaderFragmentActivity(ReaderFragmentActivity instance) {
        // The reader activity gets the logger, its own reader factory and preferences.
        ReaderFragmentActivity_MembersInjector.injectLOG(instance, provideTexidiumLoggerProvider.get());
        ReaderFragmentActivity_MembersInjector.injectReaderViewModelFactory(instance, getReaderViewModelFactory());
        ReaderFragmentActivity_MembersInjector.injectSharedPreferences(instance, provideSharedPreferencesProvider.get());
        return instance;
      }

      private SearchFragment injectSearchFragment(SearchFragment instance) {
        // The search fragment gets preferences, the logger and its own reader view-model factory.
        SearchFragment_MembersInjector.injectMPrefs(instance, provideSharedPreferencesProvider.get());
        SearchFragment_MembersInjector.injectLOG(instance, provideTexidiumLoggerProvider.get());
        SearchFragment_MembersInjector.injectViewModelFactory(instance, getReaderViewModelFactory());
        return instance;
      }

      private BaseBookFragment injectBaseBookFragment(BaseBookFragment instance) {
        BaseBookFragment_MembersInjector.injectSharedPreferences(instance, provideSharedPreferencesProvider.get());
        BaseBookFragment_MembersInjector.injectViewModelFactory(instance, getReaderViewModelFactory());
        return instance;
      }

      private TocFragment injectTocFragment(TocFragment instance) {
        // This and the list and dialog fragments below each get only a new reader view-model
        // factory.
        TocFragment_MembersInjector.injectViewModelFactory(instance, getReaderViewModelFactory());
        return instance;
      }

      private HighlightListFragment injectHighlightListFragment(HighlightListFragment instance) {
        HighlightListFragment_MembersInjector.injectViewModelFactory(instance, getReaderViewModelFactory());
        return instance;
      }

      private BookmarkListFragment injectBookmarkListFragment(BookmarkListFragment instance) {
        BookmarkListFragment_MembersInjector.injectViewModelFactory(instance, getReaderViewModelFactory());
        return instance;
      }

      private HistoryListFragment injectHistoryListFragment(HistoryListFragment instance) {
        HistoryListFragment_MembersInjector.injectViewModelFactory(instance, getReaderViewModelFactory());
        return instance;
      }

      private HighlightsDialogFragment injectHighlightsDialogFragment(HighlightsDialogFragment instance) {
        HighlightsDialogFragment_MembersInjector.injectViewModelFactory(instance, getReaderViewModelFactory());
        return instance;
      }

      private DictionaryDialogFragment injectDictionaryDialogFragment(DictionaryDialogFragment instance) {
        // Unlike the other book-scope fragments, the dictionary dialog gets the dictionary
        // factory, not the reader factory.
        DictionaryDialogFragment_MembersInjector.injectViewModelFactory(instance, getDictionaryViewModelFactory());
        return instance;
      }
    }
  }

  /**
   * Root builder: applicationModule and application are required, networkModule is optional.
   */
  private static final class Builder implements ApplicationComponent.Builder {
    private ApplicationModule applicationModule;

    private NetworkModule networkModule;

    private ReaderApp application;

    @Override
    public ApplicationComponent build() {
      // Checks run in this order, so a builder lacking both required inputs reports
      // ApplicationModule first.
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      if (networkModule == null) {
        // A default NetworkModule is created when none was given; it is stored on the builder, so
        // a later build reuses it.
        this.networkModule = new NetworkModule();
      }
      if (application == null) {
        throw new IllegalStateException(ReaderApp.class.getCanonicalName() + " must be set");
      }
      return new DaggerApplicationComponent(this);
    }

    @Override
    public Builder applicationModule(ApplicationModule applicationModule) {
      // Null is rejected immediately through Preconditions.checkNotNull; the setter returns this
      // for chaining.
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    @Override
    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    @Override
    public Builder application(ReaderApp app) {
      // ReaderApp is stored here and later copied into the component's application field.
      this.application = Preconditions.checkNotNull(app);
      return this;
    }
  }
}
