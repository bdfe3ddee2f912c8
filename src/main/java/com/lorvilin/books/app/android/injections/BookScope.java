/*
 * Scope annotation tying scoped instances to the lifetime of one BookComponent.
 */
package com.lorvilin.books.app.android.injections;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface BookScope {
}
