/*
 * Dagger module that declares a HighlightCategoriesActivity subcomponent with
 * HighlightCategoriesModule installed. It binds that subcomponent's builder into the activity
 * injector-factory map under the HighlightCategoriesActivity class key. Injecting that activity
 * through dagger-android looks up this key, builds the subcomponent and fills the activity from
 * HighlightCategoriesModule and the user-data graph above it.
 */
package com.lorvilin.books.app.android.injections;

import android.app.Activity;

import com.lorvilin.books.app.android.ui.hlcategories.HighlightCategoriesActivity;
import com.lorvilin.books.app.android.ui.hlcategories.HighlightCategoriesModule;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = UserDataBindingModule_HighlightEditActivity.HighlightCategoriesActivitySubcomponent.class)
public abstract class UserDataBindingModule_HighlightEditActivity {
  private UserDataBindingModule_HighlightEditActivity() {}

  @Binds
  @IntoMap
  @ClassKey(HighlightCategoriesActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(
      HighlightCategoriesActivitySubcomponent.Builder builder);

  @Subcomponent(modules = HighlightCategoriesModule.class)
  public interface HighlightCategoriesActivitySubcomponent extends AndroidInjector<HighlightCategoriesActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<HighlightCategoriesActivity> {}
  }
}
