/*
 * Dagger module that declares a LibraryActivity subcomponent with LibraryModule installed and
 * binds its builder into the activity injector-factory map under the LibraryActivity class key.
 * Injecting a LibraryActivity through dagger-android looks up this key, builds the subcomponent
 * and fills the activity from LibraryModule and the user-data graph.
 */
package com.lorvilin.books.app.android.injections;

import android.app.Activity;

import com.lorvilin.books.app.android.ui.library.LibraryActivity;
import com.lorvilin.books.app.android.ui.library.LibraryModule;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = UserDataBindingModule_LibraryActivity.LibraryActivitySubcomponent.class)
public abstract class UserDataBindingModule_LibraryActivity {
  private UserDataBindingModule_LibraryActivity() {}

  @Binds
  @IntoMap
  @ClassKey(LibraryActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(
      LibraryActivitySubcomponent.Builder builder);

  @Subcomponent(modules = LibraryModule.class)
  public interface LibraryActivitySubcomponent extends AndroidInjector<LibraryActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<LibraryActivity> {}
  }
}
