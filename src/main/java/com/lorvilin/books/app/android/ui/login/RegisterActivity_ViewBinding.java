/*
 * Uses ButterKnife to bind RegisterActivity's four text inputs, its show-password checkbox and its
 * scroll view from the layout, and clears them again on unbind. The one-argument constructor
 * searches from the window's decor view; the two-argument one searches from any given root. Each
 * lookup fails with an exception naming the field if its id is missing or holds another view type.
 */
package com.lorvilin.books.app.android.ui.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvilin.books.app.android.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    target.mInputPassword = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'mInputPassword'", EditText.class);
    target.mInputFirstName = Utils.findRequiredViewAsType(source, R.id.input_first_name, "field 'mInputFirstName'", EditText.class);
    target.mInputLastName = Utils.findRequiredViewAsType(source, R.id.input_last_name, "field 'mInputLastName'", EditText.class);
    target.mInputEmail = Utils.findRequiredViewAsType(source, R.id.input_email, "field 'mInputEmail'", EditText.class);
    target.mCBShowPassword = Utils.findRequiredViewAsType(source, R.id.cbShowPassword, "field 'mCBShowPassword'", AppCompatCheckBox.class);
    target.mRegisterScrollView = Utils.findRequiredViewAsType(source, R.id.registerScrollView, "field 'mRegisterScrollView'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // A second unbind throws, because target is set to null on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.mInputPassword = null;
    target.mInputFirstName = null;
    target.mInputLastName = null;
    target.mInputEmail = null;
    target.mCBShowPassword = null;
    target.mRegisterScrollView = null;
  }
}
