/*
 * Dagger module that declares a LoginActivity subcomponent with LoginModule installed and puts
 * that subcomponent's builder into the activity injector-factory map under the LoginActivity class
 * key. When a LoginActivity is injected through dagger-android, the factory stored under that key
 * builds the subcomponent, which fills the activity from LoginModule and the parent graph.
 */
package com.lorvilin.books.app.android.injections;

import android.app.Activity;

import com.lorvilin.books.app.android.ui.login.LoginActivity;
import com.lorvilin.books.app.android.ui.login.LoginModule;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = ApplicationBindingModule_BindLoginActivity.LoginActivitySubcomponent.class)
public abstract class ApplicationBindingModule_BindLoginActivity {
  private ApplicationBindingModule_BindLoginActivity() {}

  @Binds
  @IntoMap
  @ClassKey(LoginActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(
      LoginActivitySubcomponent.Builder builder);

  @Subcomponent(modules = LoginModule.class)
  public interface LoginActivitySubcomponent extends AndroidInjector<LoginActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<LoginActivity> {}
  }
}
