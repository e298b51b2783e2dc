/*
 * Builds a GZIPOutputStream around the stream it was given, choosing which constructor to call
 * from the running SDK level.
 */
package com.drarinor.applib.utils.gzip;

import android.annotation.SuppressLint;

import com.drarinor.applib.utils.AppUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip输出工厂，按系统版本选择GZIPOutputStream的构造方式
 */
public class GzipOutputFactory 
{	

	OutputStream output;

	GzipOutputFactory(OutputStream output) 
	{
		this.output = output;
	}

	@SuppressLint("NewApi")
	public GZIPOutputStream create() throws IOException 
	{

		// Below API 19 only the one-argument constructor is used. From 19 on, syncFlush is passed
		// explicitly as false.
		if (AppUtils.getSdkVersion() < android.os.Build.VERSION_CODES.KITKAT) 
		{// 19
			return new GZIPOutputStream(output);
		} 
		else 
		{
			return new GZIPOutputStream(output, false);
		}
	}
}
