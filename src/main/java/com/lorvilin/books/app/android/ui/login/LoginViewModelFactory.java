/*
 * Creates LoginViewModel for ViewModelProvider. It holds the four dependencies it was injected
 * with and passes them to every LoginViewModel it builds; it rejects requests for any other class.
 */
package com.lorvilin.books.app.android.ui.login;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.content.SharedPreferences;

import com.lorvilin.books.app.android.data.UserManager;
import com.lorvilin.books.app.android.data.network.ConfigClient;
import com.lorvilin.books.app.android.data.network.ConnectivityChecker;

import javax.inject.Inject;

/**
 * Builds LoginViewModel with its dependencies, because its constructor takes arguments that a
 * default provider cannot supply.
 */
public class LoginViewModelFactory implements ViewModelProvider.Factory {
  private final UserManager userManager;
  private final SharedPreferences sharedPreferences;
  private final ConnectivityChecker connectivityChecker;
  private final ConfigClient configClient;

  @Inject
  public LoginViewModelFactory(UserManager userManager,
                               SharedPreferences sharedPreferences,
                               ConnectivityChecker connectivityChecker,
                               ConfigClient configClient) {

      this.userManager = userManager;
      this.sharedPreferences = sharedPreferences;
      this.connectivityChecker = connectivityChecker;
      this.configClient = configClient;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T extends ViewModel> T create(Class<T> modelClass) {
    // This is true for LoginViewModel.class and also for ViewModel.class, so a request for
    // ViewModel.class also gets a LoginViewModel.
    if (modelClass.isAssignableFrom(LoginViewModel.class)) {
      // Each call builds a new instance; ViewModelProvider calls create only when its store has no
      // view model for that key.
      return (T)new LoginViewModel(userManager, sharedPreferences, connectivityChecker, configClient);
    }

    // Any other class, such as another ViewModel subclass, ends here.
    throw new IllegalArgumentException("Unknown ViewModel class");
  }
}
