/*
 * Wraps one AES/CBC/PKCS7Padding cipher whose 256-bit key is the SHA-256 digest of a
 * caller-supplied string. It encrypts UTF-8 text to raw bytes or Base64 and offers the matching
 * decryptions. Every encrypt or decrypt method re-initialises the shared Cipher with the same key
 * and IV before doFinal, so calls do not depend on each other's state, but they all mutate that
 * one Cipher object. The static encrypt builds a 16-digit random prefix plus the content plus the
 * uppercase MD5 hex of both, and encrypts that to Base64.
 */
package com.talvalio.util.crypto;

import android.util.Base64;

import com.drarinor.applib.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Locale;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private static final int BLOCK_SIZE = 16; //加密模式AES/CBC/PKCS7Padding对应的分块大小为16B

    private final Cipher cipher;
    private final SecretKeySpec keySpec;
    private AlgorithmParameterSpec iv;

    public AesCipher(final String key) throws NoSuchAlgorithmException,
            UnsupportedEncodingException, NoSuchPaddingException {
        // 生成一个MessageDigest类，专门用来计算摘要；算法用的是SHA-256，生成摘要为256位
        MessageDigest digest = MessageDigest.getInstance("SHA-256");

        // 计算摘要
        digest.update(key.getBytes("UTF-8"));

        // 生成一个32位的字节数组
        final byte[] keyBytes = new byte[32];

        // 把算出来的摘要放到这个字节数组中，目的是为了保证不论传进来的key是多长，
        // 保证生成SecretKey对象用的key始终都是256位
        System.arraycopy(digest.digest(), 0, keyBytes, 0, keyBytes.length);

        // 生成一个加密/解密用的Cipher
        cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

        //生成加解密用的密钥SecretKeySpec
        keySpec = new SecretKeySpec(keyBytes, "AES");

        // 初始化iv
        iv = createIv();
    }

    /**
     * The 16-byte length matches the AES block size that CBC mode requires for its IV; the same IV
     * is reused by every call on this instance.
     */
    public AlgorithmParameterSpec createIv() {
        return new IvParameterSpec(new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0});
    }

    /**
     * 对字符串加密，结果为base64字符串
     */
    public String encryptToBase64(final String str) throws Exception {

        // 设置Cipher对象为加密模式
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);

        // 根据UTF-8的规则，把字符串str编码为字节数组的形式
        final byte[] bytes = str.getBytes("UTF-8");

        // Base64.DEFAULT output can contain line breaks; decryptBase64 decodes with the same flag,
        // so such text round-trips.
        return Base64.encodeToString(cipher.doFinal(bytes), Base64.DEFAULT);
    }

    /**
     * 对字符串加密
     */
    public byte[] encryptToBytes(final String str) throws Exception {

        // 设置Cipher对象为加密模式
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);

        // 根据UTF-8的规则，把字符串str编码为字节数组的形式
        final byte[] bytes = str.getBytes("UTF-8");

        return cipher.doFinal(bytes);
    }

    /**
     * Expects raw ciphertext as produced by encryptToBytes. Input whose length is not a multiple
     * of 16, or whose padding does not check out under this key, makes doFinal throw.
     */
    public String decryptToString(final byte[] bytes) throws Exception {

        cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);

        return new String(cipher.doFinal(bytes), "UTF-8");
    }

    /**
     * 对已加密的base64字符串进行解密
     *
     * @param str 加密的字符标识
     * @return 解密得到的字符串
     */
    public String decryptBase64(final String str) throws Exception {
        // 设置Cipher为解密模式
        cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);

        // 同样的，解密也是要把编码转成字节码后，再给cipher对象解密
        final byte[] bytes = Base64.decode(str, Base64.DEFAULT);

        final byte[] doFinal = cipher.doFinal(bytes);

        return new String(doFinal, "UTF-8");

    }

    /**
     * Masks off the sign bit, zero-pads the long to 19 digits and keeps the first 16, so the
     * result is always 16 digits whatever length is passed. For example, 42 becomes
     * "0000000000000000042", which yields sixteen zeros.
     */
    public static String randomNumericString(final int length){
        String a = String.format(Locale.US, "%019d", new Random().nextLong() & Long.MAX_VALUE);
        return a.substring(0,16);
    }

    /**
     * 奇形怪状的测试方法，仅供实验使用
     */
    public static void main(final String[] args) throws Exception {

        // Round-trips an empty string; PKCS7 padding turns empty input into one full 16-byte
        // block, so the ciphertext is never empty.
        AesCipher config = new AesCipher("000000000000");

        System.out.println(config.encryptToBase64(""));
        System.out.println(config.decryptBase64(config.encryptToBase64("")));
    }

    /**
     * 对报文进行加密
     */
    public static String encrypt(String password, String content) {
        String encryy = content;
        // Falls back to returning content unchanged when password is null or any step throws.
        if (password != null) {
            try {
                AesCipher aes = new AesCipher(password);
                // CryptoHelper.decrypt undoes this layout by checking the trailing 32-character
                // digest and then dropping exactly 16 leading characters.
                String secretlessScore = AesCipher.randomNumericString(16) + content;

                encryy = aes.encryptToBase64(secretlessScore
                        + Md5Util.md5Hex(new String(secretlessScore.getBytes())));

            } catch (Exception e) {
                LogUtils.logErrorTagged("",",content"+content, e);
            }
        }

        return encryy;
    }
}
