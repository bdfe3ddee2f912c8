/*
 * Dagger MembersInjector that assigns BookInfoActivity's SharedPreferences field; injectMembers
 * takes one value from the provider on each call, and the static injectSharedPreferences does the
 * assignment for a given instance.
 */
package com.lorvilin.books.app.android.ui.library;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BookInfoActivity_MembersInjector
    implements MembersInjector<BookInfoActivity> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public BookInfoActivity_MembersInjector(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  public static MembersInjector<BookInfoActivity> create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new BookInfoActivity_MembersInjector(sharedPreferencesProvider);
  }

  @Override
  public void injectMembers(BookInfoActivity instance) {
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
  }

  public static void injectSharedPreferences(
      BookInfoActivity instance, SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }
}
