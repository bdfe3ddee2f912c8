package com.lorvilin.books.app.android.ui.login;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.SharedPreferences;

import com.lorvilin.books.app.android.BuildConfig;
import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.data.UserManager;
import com.lorvilin.books.app.android.data.network.ConfigClient;
import com.lorvilin.books.app.android.data.network.ConnectivityChecker;
import com.lorvilin.books.app.android.util.Constants;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import retrofit2.HttpException;

/**
 * Sign-in state lives in loginData as a LoginModel; every change publishes a new one.
 */
public class LoginViewModel extends ViewModel {
  private final MutableLiveData<LoginModel> loginData = new MutableLiveData<>();
  private final CompositeDisposable disposables = new CompositeDisposable();

  private final UserManager userManager;
  private final SharedPreferences sharedPreferences;
  private final ConnectivityChecker connectivityChecker;
  private final ConfigClient configClient;

  @Inject
  public LoginViewModel(UserManager userManager,
                        SharedPreferences sharedPreferences,
                        ConnectivityChecker connectivityChecker,
                        ConfigClient configClient) {
    this.userManager = userManager;
    this.sharedPreferences = sharedPreferences;
    this.connectivityChecker = connectivityChecker;
    this.configClient = configClient;

    loginData.setValue(new LoginModel(false, false, 0));
  }

  @Override
  protected void onCleared() {
    disposables.clear();
  }

  LiveData<LoginModel> getLoginData() {
    return loginData;
  }

  /**
   * True when a session is open already or the stored one (subject and refresh token) was
   * restored.
   */
  boolean restoreSession() {
    return userManager.isLoggedIn() || userManager.reestablishUserSession();
  }

  /**
   * The e-mail of the last successful sign-in, which UserManager stores.
   */
  String getLastSignInEmail() {
    return sharedPreferences.getString(Constants.SIGNIN_EMAIL, BuildConfig.SIGNIN_EMAIL);
  }

  /**
   * Fetches the current client config first, so the sign-in goes to the identity server that the
   * config server names now.
   */
  void login(String email, String password) {
    if (!connectivityChecker.isConnectedToTheNetwork()) {
      loginData.setValue(new LoginModel(false, false, R.string.Common_NoNetworkConnectionError));
      return;
    }

    loginData.setValue(new LoginModel(true, false, 0));
    disposables.add(
        Single.defer(configClient::callServerForClientConfig)
            .flatMap(config -> userManager.login(email, password))
            .subscribeOn(Schedulers.io())
            .subscribe((loggedIn, throwable) -> {
              if (throwable != null) {
                loginData.postValue(new LoginModel(false, false, getFailureMessage(throwable)));
              } else {
                loginData.postValue(new LoginModel(false, loggedIn, loggedIn ? 0 : R.string.Common_GeneralError));
              }
            }));
  }

  /**
   * The identity server answers a wrong e-mail or password with 400 (invalid_grant).
   */
  private int getFailureMessage(Throwable throwable) {
    if (throwable instanceof HttpException) {
      int code = ((HttpException) throwable).code();
      if (code == 400 || code == 401) {
        return R.string.Login_SignInFailedError;
      }
    }
    return R.string.Common_GeneralError;
  }

  static final class LoginModel {
    final boolean inProgress;
    final boolean loggedIn;
    final int failureMessage;

    LoginModel(boolean inProgress, boolean loggedIn, int failureMessage) {
      this.inProgress = inProgress;
      this.loggedIn = loggedIn;
      this.failureMessage = failureMessage;
    }
  }
}
