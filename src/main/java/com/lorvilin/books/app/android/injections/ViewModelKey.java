/*
 * Map key for methods that lets Dagger build a map keyed by ViewModel class; it is kept at runtime
 * and listed in Javadoc.
 */
package com.lorvilin.books.app.android.injections;

import android.arch.lifecycle.ViewModel;

import dagger.MapKey;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@MapKey
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@interface ViewModelKey {
    // The ViewModel subclass used as the key, so each class can appear only once in a given map.
    Class<? extends ViewModel> value();
}
