package com.lorvilin.books.app.android.util;

/**
 * Companion of EqualsUtil for hashCode implementations: start from a non-zero seed and fold in
 * each significant field in turn, e.g. result = HashCodeUtil.hash(result, field).
 */
public final class HashCodeUtil {

    private static final int ODD_PRIME_NUMBER = 37;

    private HashCodeUtil() {}

    public static int hash(int aSeed, boolean aBoolean) {
        return firstTerm(aSeed) + (aBoolean ? 1 : 0);
    }

    /**
     * byte, short and char are handled by this method, through implicit conversion.
     */
    public static int hash(int aSeed, int aInt) {
        return firstTerm(aSeed) + aInt;
    }

    /**
     * A null field adds 0; otherwise the object's own hashCode is folded in.
     */
    public static int hash(int aSeed, Object aObject) {
        return firstTerm(aSeed) + (aObject == null ? 0 : aObject.hashCode());
    }

    private static int firstTerm(int aSeed) {
        return ODD_PRIME_NUMBER * aSeed;
    }
}
