/*
 * Creates LibraryViewModel instances for a ViewModelProvider, holding the seven dependencies the
 * view model's constructor needs and passing them on at each create call. It receives those
 * dependencies once, through injection, so every view model it builds shares them.
 */
package com.lorvilin.books.app.android.ui.library;

import android.app.Application;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.content.SharedPreferences;

import com.lorvilin.books.app.android.data.BookManager;
import com.lorvilin.books.app.android.data.UserManager;
import com.lorvilin.books.app.android.data.db.LicensedBookRepository;
import com.lorvilin.books.app.android.data.network.ConfigClient;
import com.lorvilin.books.app.android.data.network.SyncClient;

import javax.inject.Inject;

public class LibraryViewModelFactory implements ViewModelProvider.Factory {
  /**
   * Fields mirror LibraryViewModel's constructor and are passed through unchanged.
   */
  private final Application application;
  private final BookManager bookManager;
  private final UserManager userManager;
  private final LicensedBookRepository bookRepository;
  private final SharedPreferences sharedPreferences;
  private final SyncClient syncClient;
  private final ConfigClient configClient;

  @Inject
  public LibraryViewModelFactory(Application application,
                                 LicensedBookRepository bookRepository,
                                 UserManager userManager,
                                 BookManager bookManager,
                                 SharedPreferences sharedPreferences,
                                 SyncClient syncClient,
                                 ConfigClient configClient) {

      this.application = application;
      this.bookRepository = bookRepository;
      this.bookManager = bookManager;
      this.userManager = userManager;
      this.sharedPreferences = sharedPreferences;
      this.syncClient = syncClient;
      this.configClient = configClient;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T extends ViewModel> T create(Class<T> modelClass) {
    // isAssignableFrom is true for LibraryViewModel itself and for its supertypes such as
    // ViewModel or AndroidViewModel, so requests for those also get a LibraryViewModel; any other
    // class throws.
    if (modelClass.isAssignableFrom(LibraryViewModel.class)) {
      // A new view model is built on each call; reuse across configuration changes is left to the
      // ViewModelProvider's store.
      return (T)new LibraryViewModel(application, bookRepository, userManager, bookManager,
          sharedPreferences, syncClient, configClient);
    }

    throw new IllegalArgumentException("Unknown ViewModel class");
  }
}
