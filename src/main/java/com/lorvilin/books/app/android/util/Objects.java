/*
 * Null-safe equality helper.
 */
package com.lorvilin.books.app.android.util;

public class Objects {

    /**
     * Two nulls are equal; if exactly one is null the result is false; otherwise obj1.equals(obj2)
     * decides.
     */
    public static boolean equals(Object obj1, Object obj2) {
        if (obj1 == null) {
            return (obj2 == null);
        } else if (obj2 == null) {
            return false;
        } else {
            return obj1.equals(obj2);
        }
    }
}
