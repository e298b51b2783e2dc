/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as 32 uppercase hex characters,
 * or null if any exception occurs.
 */
package com.talvalio.util.crypto;

import java.security.MessageDigest;

public class Md5Util {
	public final static String md5Hex(final String source){
    	final char HexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
                'B', 'C', 'D', 'E', 'F' };
        String s = null;
        try {
			byte[] charData=source.getBytes("UTF-8");
			final MessageDigest mdInst = MessageDigest.getInstance("MD5");

			mdInst.update( charData);

			final byte[] md = mdInst.digest();

			final int j = md.length;
			final char buf[] = new char[ j * 2];
			int k = 0;

			for ( int i = 0; i < j; i++)
			{
				final byte byte0 = md[ i];
				// >>> binds tighter than &, so only the high nibble survives even after sign
				// extension. For example, byte 0xAB gives 'A' here and 'B' on the next line.
				buf[ k++] = HexDigits[ byte0 >>> 4 & 0xf];
				buf[ k++] = HexDigits[ byte0 & 0xf];
			}

			s = new String( buf);
		}catch (Exception e) {
			e.printStackTrace();
		}       
        return s;
    }
}
