/*
 * Wraps the stream given to the package-private constructor in a new GZIPOutputStream on each
 * createGzipStream call.
 */
package com.talvalio.util.gzip;

import android.annotation.SuppressLint;

import com.talvalio.util.AppActionUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class GzipOutputHelper {
	OutputStream out;
	GzipOutputHelper(OutputStream os){
		out = os;
	}
	
	@SuppressLint("NewApi")
	public GZIPOutputStream createGzipStream() throws IOException{
		// Both branches give a stream with sync flush off, because the one-argument constructor
		// acts as if passed false; the check only keeps the two-argument form off devices below
		// API 19.
		if(AppActionUtils.getSdkVersion() < 19){
			return new GZIPOutputStream(out);
		}
		// API 19+: constructor with an explicit syncFlush flag, left disabled
		return new GZIPOutputStream(out,false);
	}
	
	
}
