/*
 * Keeps one process-wide session id and provides two small string helpers. getSessionId creates an
 * id lazily. refreshSessionId replaces it, and clearSessionId empties it, so the next read makes a
 * new one. toText and hashHex turn objects and strings into text form.
 */
package com.drarinor.cxystatistics.tracking;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SessionUtils {

    private static String sessionId;  //会话id

    /**
     * 获取会话id
     */
    public static String getSessionId() {
        // Both null and "" count as missing, which lets clearSessionId force a new id on the next
        // call.
        if (TextUtils.isEmpty(sessionId)) {
            generateSessionId();
        }
        return sessionId;
    }

    public static void refreshSessionId() {
        generateSessionId();
    }

    private static void generateSessionId() {
        // A random UUID with its dashes removed gives 32 hex characters.
        sessionId = UUID.randomUUID().toString().replaceAll("-", "");
    }

    public static String toText(Object var) {
        // Both a null value and the literal string "null" map to "". Maps and Lists become Gson
        // JSON, and anything else becomes its trimmed toString.
        if (var == null || "null".equals(var)) {
            return "";
        } else if (var instanceof Map || var instanceof List) {
            return new Gson().toJson(var);
        }
        return var.toString().trim();
    }

    /**
     * Digests the UTF-8 bytes of the input and returns them in uppercase hex. Any exception is
     * printed and the method returns null.
     */
    public static String hashHex(String input) {
        char[] HEX_DIGITS = {
                '0',
                '1',
                '2',
                '3',
                '4',
                '5',
                '6',
                '7',
                '8',
                '9',
                'A',
                'B',
                'C',
                'D',
                'E',
                'F'
        };
        try {
            byte[] bytes = input.getBytes("UTF-8");
            MessageDigest messageDigest = MessageDigest.getInstance("");
            messageDigest.update(bytes);
            bytes = messageDigest.digest();
            int j = bytes.length;
            char[] chars = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = bytes[i];
                // Each byte gives two characters, high nibble first, so byte 0x3C becomes "3C".
                // The mask strips the sign bits that >>> leaves on a negative byte.
                chars[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
                chars[k++] = HEX_DIGITS[byte0 & 0xf];
            }
            return new String(chars);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void clearSessionId() {
        sessionId = "";
    }
}
