package com.talvalio.util.crypto;

import com.drarinor.applib.utils.LogUtils;

import java.util.Locale;
import java.util.Random;

/**
 * Frames text for transport under AesCipher. encrypt prepends RANDOM_LENGTH random characters,
 * appends the 32-character MD5 hex of that prefixed text, and encrypts the whole to Base64;
 * decrypt reverses this and verifies the digest. decryptSafely passes the input through untouched
 * when the key is null.
 */
public class CryptoHelper {

    //加密随机数长度
    private static final int RANDOM_LENGTH = 16;

    /**
     * 对报文进行解密
     */
    public static String decrypt(String key, String secrecyScore) {
        // Returned for a null key, for any decryption or decoding failure, for a digest mismatch,
        // and for text shorter than 32 characters, where substring throws and the exception is
        // caught.
        String score = "{'error':'Data error!'}";
        if (key != null) {
            try {
                AesCipher aes = new AesCipher(key);
                String secretlessScore = aes.decryptBase64(secrecyScore);
                // Decrypted layout is prefix (16) + payload + MD5 hex (32); the digest is
                // recomputed over the prefix and payload together.
                String haoleScore = secretlessScore.substring(0,secretlessScore.length() - 32);
                String md5 = secretlessScore.substring(secretlessScore.length() - 32,
                        secretlessScore.length());
                String newmd5 = Md5Util.md5Hex(haoleScore);
                if (md5.equals(newmd5)) {
                    // Only after the digest matches are the 16 random prefix characters dropped to
                    // leave the payload.
                    score = haoleScore.substring(RANDOM_LENGTH,
                            haoleScore.length());
                }
            } catch (Exception ex) {
                LogUtils.logErrorThrowable("", ex);
            }
        }

        return score;
    }

    /**
     * 对报文进行加密
     */
    public static String encrypt(String key, String score) {
        String encryy = score;
        if (key != null) {
            try {
                AesCipher aes = new AesCipher(key);
                String secretlessScore = CryptoHelper.randomString(RANDOM_LENGTH) + score;

                encryy = aes.encryptToBase64(secretlessScore
                        + Md5Util.md5Hex(secretlessScore));

            } catch (Exception e) {
                LogUtils.logErrorThrowable("", e);
            }
        }

        return encryy;
    }

    /**
     * 如果key为null,则返回的就是secrecyScore
     */
    public static String decryptSafely(String key, String secrecyScore) {
        String result = secrecyScore;

        if (key != null) {
            result = decrypt(key, secrecyScore);
        }

        return result;
    }

    /**
     * 生成指定长度的随机数
     */
    public static String randomString(int length){
        // Zero-pads a random long to at least length characters and keeps the first length, so the
        // result always has exactly length characters. A negative long keeps its '-' as the first
        // character.
        String format = "%0" + length +"d";
        String a = String.format(Locale.getDefault(), format, new Random().nextLong());
        return a.substring(0,length);
    }
}
