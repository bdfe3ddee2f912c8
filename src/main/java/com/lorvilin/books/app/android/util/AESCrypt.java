package com.lorvilin.books.app.android.util;

import java.security.GeneralSecurityException;

/**
 * The legacy cipher that versions before database version 22 used for stored rights packages.
 * Its key is not in this source tree, and none is made here: decrypt always refuses, so
 * BookDatabase.MIGRATION_21_22 logs the refusal in its catch and leaves those rows as they are.
 * EncryptionService is the cipher in use.
 */
public final class AESCrypt {

    private AESCrypt() {}

    public static String decrypt(String base64Cipher) throws GeneralSecurityException {
        throw new GeneralSecurityException("The legacy rights package key is not available");
    }
}
