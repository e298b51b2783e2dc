/*
 * Gzip compression and decompression for byte arrays, files and streams. Every entry point ends in
 * compressStream or decompressStream, which copy through a BUFFER_SIZE buffer. The byte-array
 * forms wrap in-memory streams. The file forms pair a path with its ".gz" twin and can delete the
 * source afterwards.
 */
package com.drarinor.applib.utils.gzip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 压缩与解压工具
 *
 */
public class GzipUtils 
{

	/**
	 * Added to a file's path when compressing, and removed from it to get the output path when
	 * decompressing.
	 */
	public static final String GZIP_SUFFIX = ".gz";
	
	/**
	 * Chunk size for both copy loops. It does not limit the total input size.
	 */
	public static final int BUFFER_SIZE = 1024;// 单位byte

	/**
	 * 压缩二进制数据<br>
	 * 
	 * 
	 */
	public static byte[] compress(byte[] bytes) throws Exception
	{
		// Runs entirely in memory. toByteArray is read after compressStream has finished the gzip
		// trailer, so the result is a complete gzip member.
		ByteArrayInputStream intput = new ByteArrayInputStream(bytes);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		compressStream(intput, output);
		byte[] buffer = output.toByteArray();

		output.flush();
		output.close();
		intput.close();
		
		return buffer;
	}

	/**
	 * 压缩文件，并删除原始的文件 <br>
	 * 
	 * 
	 */
	public static void compressFile(File file) throws Exception
	{
		compressFile(file, true);
	}

	/**
	 * 压缩文件，delete为true时删除原始的文件 <br>
	 * 
	 * 
	 */
	public static void compressFile(File file, boolean delete) throws Exception
	{
		FileInputStream intput = new FileInputStream(file);
		FileOutputStream output = null;
		try
		{
			// Writes beside the source as "<path>.gz", for example "log.txt" becomes "log.txt.gz".
			// An existing file with that name is overwritten.
			output = new FileOutputStream(file.getPath() + GZIP_SUFFIX);
			
			compressStream(intput, output);

			output.flush();
		}
		finally
		{
			intput.close();
			if (output != null)
				output.close();
		}
		
		// The source is deleted only after both streams are closed. Any exception thrown earlier
		// skips the deletion.
		if (delete)
			file.delete();
	}

	/**
	 * 压缩流数据
	 * 
	 * @param intput
	 * @param output
	 * @throws Exception
	 */
	public static void compressStream(InputStream intput, OutputStream output) throws Exception
	{
		GZIPOutputStream gzipOutputStream = null;
		// 兼容低版本API的开发
		gzipOutputStream = new GzipOutputFactory(output).create();
		try
		{
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			while ((len = intput.read(buffer, 0, BUFFER_SIZE)) != -1)
			{
				gzipOutputStream.write(buffer, 0, len);
			}
			// finish() writes the gzip trailer. Closing the gzip stream in finally also closes
			// output, so callers cannot write to output afterwards. The input stream is left open.
			gzipOutputStream.finish();
			gzipOutputStream.flush();
		}
		finally
		{
			gzipOutputStream.close();
		}
	}

	/**
	 * 压缩文件，并删除原始的文件 <br>
	 * 
	 * 
	 */
	public static void compressFile(String fileName) throws Exception
	{
		compressFile(fileName, true);
	}

	/**
	 * 压缩文件，delete为true时删除原始的文件 <br>
	 * 
	 * 
	 */
	public static void compressFile(String fileName, boolean delete) throws Exception
	{
		compressFile(new File(fileName), delete);
	}
	
	/**
	 * 解压缩二进制数据
	 * 
	 * 
	 */
	public static byte[] decompress(byte[] bytes) throws Exception 
	{
		ByteArrayInputStream intput = new ByteArrayInputStream(bytes);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// 解压缩
		decompressStream(intput, bytes.length, output);
		byte[] buffer = output.toByteArray();
		
		output.flush();
		output.close();
		
		intput.close();

		return buffer;
	}

	/**
	 * 解压缩文件，并删除原始的文件 <br>
	 * 
	 * 
	 */
	public static void decompressFile(File file) throws Exception 
	{
		decompressFile(file, true);
	}

	/**
	 * 解压缩文件，delete为true时删除原始的文件 <br>
	 * 
	 * 
	 */
	public static void decompressFile(File file, boolean delete) throws Exception
	{
		// Strips ".gz" from the path, for example "log.txt.gz" becomes "log.txt". A path without
		// ".gz" stays the same and is rejected before any stream opens, so the input is never
		// reopened as its own output.
		String outPath = file.getPath().replace(GZIP_SUFFIX, "");
		if (outPath.equals(file.getPath()))
			throw new IllegalArgumentException("Output path equals input path: " + outPath);
		FileInputStream intput = new FileInputStream(file);
		FileOutputStream output = null;
		try
		{
			output = new FileOutputStream(outPath);
			// The file length is used only as the inflater's input buffer size.
			decompressStream(intput, (int) file.length(), output);
			output.flush();
		}
		finally
		{
			intput.close();
			if (output != null)
				output.close();
		}
		
		if (delete)
			file.delete();
	}

	/**
	 * 使用gzip解压流数据，不关闭输出流
	 * 
	 * @param intput
	 * @param output
	 * @throws Exception
	 */
	public static void decompressStream(InputStream intput, int length, OutputStream output) throws Exception
	{
		byte[] buffer = new byte[BUFFER_SIZE];
		int count = 0;
		// length must be positive because it is the GZIPInputStream buffer size. Closing gip also
		// closes intput, while output stays open for the caller.
		GZIPInputStream gip = new GZIPInputStream(intput, length);
		try
		{
			while ((count = gip.read(buffer, 0, buffer.length)) != -1)
				output.write(buffer, 0, count);
		}
		finally
		{
			gip.close();
		}
	}

	/**
	 * 解压缩文件，并删除原始的文件 <br>
	 * 
	 * 
	 */
	public static void decompressFile(String fileName) throws Exception 
	{
		decompressFile(fileName, true);
	}

	/**
	 * 解压缩文件，delete为true时删除原始的文件 <br>
	 * 
	 * 
	 */
	public static void decompressFile(String fileName, boolean delete) throws Exception 
	{
		decompressFile(new File(fileName), delete);
	}
}
