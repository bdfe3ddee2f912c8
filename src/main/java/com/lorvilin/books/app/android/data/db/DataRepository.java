/*
 * Generic contract for inserting, updating or deleting any number of T entities in one call.
 */
package com.lorvilin.books.app.android.data.db;

public interface DataRepository<T> {
    void insert(T... t);

    void update(T... t);

    void delete(T... t);
}
