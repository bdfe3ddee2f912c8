/*
 * Scope annotation kept at runtime; a Dagger component carrying it reuses one instance per binding
 * marked with it.
 */
package com.lorvilin.books.app.android.injections;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface UserDataScope { }
