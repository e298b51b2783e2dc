package com.talvalio.util.crypto;

import android.util.Base64;

/**
 * Keeps the gateway key unreadable in the preferences: AES (as AesCipher) under a local key,
 * Base64 without line breaks. R.string.default_time holds the default gateway key in this form.
 */
public class TimeCrypto {
    private static final String LOCAL_KEY = "talvalio.setting.time";

    public static String encrypt(String plain) throws Exception {
        return Base64.encodeToString(new AesCipher(LOCAL_KEY).encryptToBytes(plain), Base64.NO_WRAP);
    }

    public static String decrypt(String secret) throws Exception {
        return new AesCipher(LOCAL_KEY).decryptBase64(secret);
    }
}
