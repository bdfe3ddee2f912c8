/*
 * Encrypts and decrypts strings with AES-GCM and returns Base64 of a 12-byte IV followed by the
 * ciphertext and its tag. The key source depends on the API level. On API 23 and up, an AES key is
 * generated in the Android Keystore under a fixed alias and read back from it. Below that level, a
 * random 16-byte AES key is wrapped with an RSA key pair held in the Keystore, and the wrapped key
 * is stored as Base64 in the "GenericPrefs" shared preferences. Keys are created lazily on the
 * first encrypt or decrypt call.
 */
package com.lorvilin.books.app.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import org.codehaus.plexus.util.ExceptionUtils;

public class EncryptionService {
    /**
     * Its length of 12 sets the size of each random IV and the offset where ciphertext starts; its
     * bytes are the IV only for decrypt's fallback path.
     */
    private static final byte[] FIXED_IV = {8, 6, 7, 5, 3, 0, 9, 8, 7, 6, 5, 4};

    /**
     * 16 bytes equals the 128-bit tag passed to GCMParameterSpec; it is used only in decrypt's
     * minimum-length check.
     */
    private static final int GCM_TAG_LENGTH_BYTES = 16;

    private static final String AES_MODE = "AES/GCM/NoPadding";
    private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";

    /**
     * Provider name shared by KeyStore, KeyGenerator and KeyPairGenerator, so all keys live in the
     * same store.
     */
    private static final String AndroidKeyStore = "AndroidKeyStore";

    private static final String ENCRYPTED_KEY = "EncryptedKey";
    private static final String KEY_ALIAS_AES = "TexidiumAESKey";
    private static final String KEY_ALIAS_RSA = "TexidiumRSAKey";

    /**
     * A fresh random IV per call makes two encryptions of the same text differ. Example: 5
     * plaintext bytes give 5 ciphertext bytes plus a 16-byte tag, and adding the 12-byte IV makes
     * 33 bytes before Base64.
     */
    public String encrypt(Context context, String plainText, Charset plainTextEncoding) throws Exception{
        byte[] iv = new byte[FIXED_IV.length];
        new SecureRandom().nextBytes(iv);

        Cipher cipher = getAesCipher(Cipher.ENCRYPT_MODE, getSecretKey(context), iv);
        byte[] encrypted = cipher.doFinal(plainText.getBytes(plainTextEncoding));

        byte[] output = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, output, 0, iv.length);
        System.arraycopy(encrypted, 0, output, iv.length, encrypted.length);

        return  Base64.encodeToString(output, Base64.DEFAULT);
    }

    /**
     * Reverses encrypt by splitting off the leading IV; if that fails, it retries over the whole
     * buffer with the fixed IV.
     */
    public String decrypt(Context context, String cipherText, Charset plainTextEncoding) throws Exception{
        Key key = getSecretKey(context);
        byte[] data = Base64.decode(cipherText, Base64.DEFAULT);
        byte[] bytes = null;

        // Anything shorter than 28 bytes (12 IV plus 16 tag) cannot hold a prefixed IV and a tag,
        // so it goes straight to the fallback.
        if(data.length >= FIXED_IV.length + GCM_TAG_LENGTH_BYTES) {
            byte[] iv = Arrays.copyOfRange(data, 0, FIXED_IV.length);
            try {
                Cipher cipher = getAesCipher(Cipher.DECRYPT_MODE, key, iv);
                // doFinal checks the GCM tag, and a mismatch throws AEADBadTagException, a
                // BadPaddingException subclass, which is caught so the fallback can run.
                bytes = cipher.doFinal(data, FIXED_IV.length, data.length - FIXED_IV.length);
            } catch(BadPaddingException e) {
                bytes = null;
            }
        }

        // In the fallback the whole decoded buffer is treated as ciphertext with the fixed IV; any
        // failure here reaches the caller.
        if(null == bytes) {
            Cipher cipher = getAesCipher(Cipher.DECRYPT_MODE, key, FIXED_IV);
            bytes = cipher.doFinal(data);
        }

        return new String(bytes, plainTextEncoding);
    }

    private Cipher getAesCipher(int mode, Key key, byte[] iv) throws Exception{
        Cipher cipher;

        // This branch must match getSecretKey's API split so the cipher is paired with the key
        // source of the same level.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cipher = Cipher.getInstance(AES_MODE);
            cipher.init(mode, key, new GCMParameterSpec(128, iv));
        }
        else{
            cipher = Cipher.getInstance(AES_MODE, "BC");
            cipher.init(mode, key, new IvParameterSpec(iv));
        }

        return cipher;
    }

    private Key getSecretKey(Context context) throws Exception{
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getSecretKeyFromKeyStore();
        }
        else{
            return getSecretKeyFromSharedPrefs(context);
        }
    }

    private Key getSecretKeyFromKeyStore() throws Exception{
        @SuppressWarnings("ConstantConditions")
        KeyStore keyStore = getKeyStore();

        // The first call creates the key; generateAESKey stores it under the alias as a side
        // effect, so its return value is not needed here.
        if (!keyStore.containsAlias(KEY_ALIAS_AES)) {
            generateAESKey();
        }

        // An UnrecoverableKeyException is logged with its stack trace and the lookup is tried once
        // more; a second failure propagates.
        try{
            return keyStore.getKey(KEY_ALIAS_AES, null);
        }catch(UnrecoverableKeyException e){
            Log.e("EncryptionService", ExceptionUtils.getStackTrace(e));
            return keyStore.getKey(KEY_ALIAS_AES, null);
        }
    }

    private SecretKey generateAESKey() throws Exception {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, AndroidKeyStore);

        keyGenerator.init(
                new KeyGenParameterSpec.Builder(KEY_ALIAS_AES,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setRandomizedEncryptionRequired(false)
                        .build());

        return keyGenerator.generateKey();
    }

    private Key getSecretKeyFromSharedPrefs(Context context) throws Exception {
        SharedPreferences sharedPreferences = context.getSharedPreferences("GenericPrefs", Context.MODE_PRIVATE);

        String encryptedKeyB64 = sharedPreferences.getString(ENCRYPTED_KEY, null);

        byte[] key;

        // With no stored key, the RSA pair must exist before the AES key is wrapped, so
        // generateRSAKey runs first.
        if(null == encryptedKeyB64){
            generateRSAKey(context);
            key = generateAndStoreAESKeyInSharedPrefs(context);
        }
        else{
            byte[] encryptedKey = Base64.decode(encryptedKeyB64, Base64.DEFAULT);
            key = rsaDecrypt(encryptedKey);
        }

        return new SecretKeySpec(key, "AES");
    }

    private byte[] generateAndStoreAESKeyInSharedPrefs(Context context) throws Exception {
        SharedPreferences sharedPreferences = context.getSharedPreferences("GenericPrefs", Context.MODE_PRIVATE);

        // 16 random bytes give an AES-128 key.
        final byte[] key = new byte[16];

        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(key);

        String encryptedKeyB64 = Base64.encodeToString(rsaEncrypt(key), Base64.DEFAULT);

        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(ENCRYPTED_KEY, encryptedKeyB64);
        // commit() writes synchronously, so the wrapped key is persisted before the raw key is
        // returned.
        edit.commit();

        return key;
    }

    private KeyPair generateRSAKey(Context context) throws Exception {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // The self-signed certificate is valid for 30 years from now; the pair itself stays in the
        // Keystore under KEY_ALIAS_RSA.
        end.add(Calendar.YEAR, 30);

        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(KEY_ALIAS_RSA)
                .setSubject(new X500Principal("CN=" + KEY_ALIAS_RSA))
                .setSerialNumber(BigInteger.TEN)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", AndroidKeyStore);
        generator.initialize(spec);

        return generator.generateKeyPair();
    }

    private byte[] rsaEncrypt(final byte[] secret) throws Exception {

        @SuppressWarnings("ConstantConditions")
        KeyStore keyStore = getKeyStore();

        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(KEY_ALIAS_RSA, null);
        Cipher cipher = Cipher.getInstance(RSA_MODE);

        // Wraps with the public key taken from the entry's certificate.
        cipher.init(Cipher.ENCRYPT_MODE, entry.getCertificate().getPublicKey());

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        CipherOutputStream cipherOutputStream = new CipherOutputStream(baos, cipher);

        cipherOutputStream.write(secret);
        // Closing the stream runs the cipher's final step; the output is complete only after
        // close.
        cipherOutputStream.close();

        return baos.toByteArray();
    }

    private byte[] rsaDecrypt(byte[] encrypted) throws Exception {

        @SuppressWarnings("ConstantConditions")
        KeyStore keyStore = getKeyStore();

        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(KEY_ALIAS_RSA, null);
        Cipher cipher = Cipher.getInstance(RSA_MODE);
        cipher.init(Cipher.DECRYPT_MODE, entry.getPrivateKey());

        // Reads the decrypted bytes one at a time into a list, then copies them into an array; a
        // wrapped 16-byte AES key comes back as 16 bytes.
        CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(encrypted), cipher);
        ArrayList<Byte> values = new ArrayList<>();
        int nextByte;
        while ((nextByte = cipherInputStream.read()) != -1) {
            values.add((byte)nextByte);
        }

        byte[] bytes = new byte[values.size()];
        for(int i = 0; i < bytes.length; i++) {
            bytes[i] = values.get(i).byteValue();
        }

        return bytes;
    }

    private KeyStore getKeyStore() throws Exception{
        KeyStore keyStore = KeyStore.getInstance(AndroidKeyStore);
        // The Android Keystore must be loaded with a null parameter before use; each call returns
        // a new loaded instance.
        keyStore.load(null);

        return keyStore;
    }
}
