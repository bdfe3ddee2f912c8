/*
 * Overloads for value comparison in equals implementations; Java picks the overload from each
 * argument's static type.
 */
package com.lorvilin.books.app.android.util;

public final class EqualsUtil {

    public static boolean areEqual(float aThis, float aThat) {
        // Compares bit patterns, so NaN equals NaN while 0.0f and -0.0f are not equal.
        return Float.floatToIntBits(aThis) == Float.floatToIntBits(aThat);
    }

    public static boolean areEqual(double aThis, double aThat) {
        // Same bit-pattern rule as the float overload: NaN equals NaN, and 0.0 differs from -0.0.
        return Double.doubleToLongBits(aThis) == Double.doubleToLongBits(aThat);
    }

    public static boolean areEqual(Object aThis, Object aThat) {
        // Null-safe: two nulls are equal, and a null never equals a non-null.
        if (aThis == null) {
            return aThat == null;
        }
        return aThis.equals(aThat);
    }

    public static boolean areEqual(String aThis, String aThat) {
        return java.util.Objects.equals(aThis, aThat);
    }

    public static boolean areEqual(char aThis, char aThat) {
        return aThis == aThat;
    }

    public static boolean areEqual(long aThis, long aThat) {
        /*
        * Implementation Note
        * Note that byte, short, and int are handled by this method, through
        * implicit conversion.
        */
        return aThis == aThat;
    }

    public static boolean areEqual(boolean aThis, boolean aThat) {
        return aThis == aThat;
    }
}
