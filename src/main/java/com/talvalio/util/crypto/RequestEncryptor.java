/*
 * Encrypts request text with the same framing as CryptoHelper.encrypt: a 16-digit random prefix,
 * the text, and the MD5 hex of both, encrypted through AesCipher to Base64. encrypt only delegates
 * to encryptWithPassword, which returns the text unchanged if the key is null or encryption
 * throws.
 */
package com.talvalio.util.crypto;

import com.drarinor.applib.utils.LogUtils;

import java.util.Locale;
import java.util.Random;

public class RequestEncryptor {
    private static final int RANDOM_LENGTH = 16; //加密随机数长度

    /**
     * 加密字符串
     */
    public static String encrypt(String key, String secretlessScore) {
        return RequestEncryptor.encryptWithPassword(key,secretlessScore);
    }

    /**
     * 加密字符串
     */
    public static String encryptWithPassword(String key, String secretlessScore) {
        String encryy = secretlessScore;
        if (key != null) {
            try {
                AesCipher aes = new AesCipher(key);
                String secrecyScore = RequestEncryptor.randomString(RANDOM_LENGTH) + secretlessScore;

                encryy = aes.encryptToBase64(secrecyScore
                        + Md5Util.md5Hex(new String(secrecyScore.getBytes())));

            } catch (Exception e) {
                LogUtils.logErrorTagged("","加密上传图片出错. content=" + secretlessScore, e);
            }
        }

        return encryy;
    }

    /**
     * 生成指定长度的随机数
     */
    public static String randomString(int length){
        // With the sign bit masked, the zero-padded string is exactly 19 digits, so length must be
        // at most 19 or substring throws.
        String a = String.format(Locale.US, "%019d", new Random().nextLong() & Long.MAX_VALUE);
        return a.substring(0,length);
    }

    public static void main(String[] args) {
        System.out.println(RequestEncryptor.encrypt("", ""));
    }
}
