/*
 * Converts between bytes and Base64 text using the A–Z, a–z, 0–9, '+', '/' alphabet with '='
 * padding. encode packs each three bytes into a 24-bit int and emits four 6-bit characters,
 * appending a space after every 15 groups (60 characters). It then encodes a one- or two-byte tail
 * with padding. decode runs decodeInto into a growing byte stream; decodeInto skips characters at
 * or below space between groups, maps each character through decodeChar, and stops at the first
 * padding.
 */
package com.talvalio.util.crypto;

import com.drarinor.applib.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 用来进行编码和解码base64 的类
 *
 */
public class Base64Codec {

    /**
     * constants
     */
    private final static char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .toCharArray();

    /**
     * static functions
     */
    public static String encode ( final byte[] bytesToEncode)
    {
        // we convert each 3-byte group into a 4-char string.

        final int len = bytesToEncode.length;
        // The capacity is only a starting size; the buffer grows as the roughly 4/3-sized output
        // and any spaces are appended.
        final StringBuffer encodedChars = new StringBuffer( ( bytesToEncode.length * 3)/2);

        int i = 0, idx = 0;
        int lnbreak = 0;

        // Runs while at least three bytes remain. For a length of 5 it encodes bytes 0..2 and
        // leaves i = 3 = len - 2 for the two-byte tail branch.
        while ( i <= len - 3)
        {
            final int bytes =
                    ( (bytesToEncode[ i] & 0xFF) << 16) | ( (bytesToEncode[ i + 1] & 0xFF) << 8)
                            | (bytesToEncode[ i + 2] & 0xFF);

            encodedChars.append( alphabet[ (bytes >> 18) & 0x3F]);
            encodedChars.append( alphabet[ (bytes >> 12) & 0x3F]);
            encodedChars.append( alphabet[ (bytes >> 6) & 0x3F]);
            encodedChars.append( alphabet[ bytes & 0x3F]);
            i += 3;

            lnbreak++;
            if(lnbreak >= 15){
                encodedChars.append(" ");
                lnbreak = 0;
            }
        }

        // idx stays 0, so this tests for exactly two leftover bytes. For "AB" (0x41 0x42), bytes =
        // 0x414200, which splits into 16, 20, 8 and gives "QUI=". Empty input matches neither
        // branch and returns "".
        if ( i == idx + len - 2)
        {
            final int a = ( (bytesToEncode[ i] & 0xFF) << 16);
            final int bytes = a | ( (bytesToEncode[ i + 1] & 0xFF) << 8);

            encodedChars.append( alphabet[ (bytes >> 18) & 0x3F]);
            encodedChars.append( alphabet[ (bytes >> 12) & 0x3F]);
            encodedChars.append( alphabet[ (bytes >> 6) & 0x3F]);
            encodedChars.append( "=");
        }
        else
        {
            // For a single 0x41, the top 12 bits are 16 and 16, giving "QQ==".
            if ( i == idx + len - 1)
            {

                final int bytes = ( (bytesToEncode[ i] & 0xFF) << 16);

                encodedChars.append( alphabet[ (bytes >> 18) & 0x3F]);
                encodedChars.append( alphabet[ (bytes >> 12) & 0x3F]);
                encodedChars.append( "==");
            }
        }

        return encodedChars.toString();
    }

    /**
     * static functions
     */
    private static int decodeChar ( final char c)
    {

        // '=' maps to 0 so a padded group still forms a full 24-bit value. Any other character
        // outside the alphabet throws a RuntimeException, which decode does not catch because it
        // only handles IOException.
        int decodeChar = 0;
        if ( c >= 'A' && c <= 'Z')
        {
            decodeChar = c - 'A' + 0;
        }
        else if ( c >= 'a' && c <= 'z')
        {
            decodeChar = c - 'a' + 26;
        }
        else if ( c >= '0' && c <= '9')
        {
            decodeChar = c - '0' + 26 + 26;
        }
        else
        {

            switch ( c)
            {
                case '+':
                    decodeChar = 62;
                    break;
                case '/':
                    decodeChar = 63;
                    break;
                case '=':
                    decodeChar = 0;
                    break;
                default:
                    throw new RuntimeException( "unexpected code: " + c);
            }
        }

        return decodeChar;

    }

    /**
     * Function to decode base 64 data to binary data
     */
    public static byte[] decode ( final String base64Data)
    {

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            decodeInto( base64Data, out);
        }
        catch ( final IOException e)
        {
            LogUtils.logErrorThrowable("", e);
        }
        // The bytes are taken before close; closing a ByteArrayOutputStream does not affect them.
        final byte[] bytes = out.toByteArray();
        try
        {
            out.close();
        }
        catch ( final IOException e)
        {
            System.err.println( "Error while decoding BASE64: " + e.toString());
        }

        return bytes;
    }

    static private void decodeInto ( final String base64Data, final OutputStream out)
            throws IOException
    {
        final int len = base64Data.length();

        int i = 0;

        while ( true)
        {
            // skip whitespace and control characters
            while ( i < len && base64Data.charAt( i) <= ' ')
            {
                i++;
            }

            if ( i == len)
            {
                break;
            }

            int encodedInt =
                    ( (decodeChar( base64Data.charAt( i)) << 18))
                            + ( (decodeChar( base64Data.charAt( i + 1)) << 12));

            encodedInt = encodedInt + ( ( (decodeChar( base64Data.charAt( i + 2)) << 6)));

            encodedInt = encodedInt + ( ( (decodeChar( base64Data.charAt( i + 3)))));

            // For "QUI=", the group value is 16<<18 + 20<<12 + 8<<6 = 0x414200. This writes 0x41,
            // then 0x42, then stops at the '=' in the fourth position.
            int secondShift = encodedInt >> 16;
            secondShift = secondShift & 255;
            out.write( secondShift);

            // Stop once a padding character is reached.
            if ( base64Data.charAt( i + 2) == '=')
            {
                return;
            }
            int thirdShift;
            thirdShift = encodedInt >> 8;
            thirdShift = thirdShift & 255;
            out.write( thirdShift);

            // Stop once a padding character is reached.
            if ( base64Data.charAt( i + 3) == '=')
            {
                break;
            }
            encodedInt = encodedInt & 255;
            out.write( encodedInt);
            i += 4;
        }
    }
}
