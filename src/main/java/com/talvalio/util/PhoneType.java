/*
 * Identifies the device CPU family and whether it is 64-bit, using system properties read by
 * reflection and files under /proc and /system. getCpuBits tries three sources in turn and returns
 * "64" at the first that reports it, else "32". The sources are a non-empty abilist64 property, an
 * "arch64" mention on the first line of /proc/cpuinfo, and the ELF class byte of either libc.so.
 * Read failures are logged and fall through to the next source.
 */
package com.talvalio.util;

import android.content.Context;

import com.drarinor.applib.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Locale;

public class PhoneType {
	private static final String TAG = "PhoneType";

	private static final String CPU_ABILIST64_PROP = "ro.product.cpu.abilist64";

	private static final String CPUINFO_PATH = "/proc/cpuinfo";
	private static final String LIBC_32_PATH = "/system/lib/libc.so";
	private static final String LIBC_64_PATH = "/system/lib64/libc.so";

	public static final String ARCH_32 = "32";
	public static final String ARCH_64 = "64";
	public static final String ARCH_ARM = "arm";

	public enum CPUType {
		arm, x86, mipi, unknown
	}

	public enum CPUBitType {
		b64, b32, unknown
	}

	// ELF文件头定义
	// -----------------
	// offset | len.|value
	// ---------------|
	// 0x00 | 4 |标记
	// 0x04 | 1 |1 表示 32位 ，2表示 64位
	private static final int ELF_CLASS_OFFSET = 4;
	private static final int ELF_CLASS_32 = 1;
	private static final int ELF_CLASS_64 = 2;

	public static boolean isX86Cpu() {
		// Same abi property test as getCPUType, reduced to a yes/no answer for x86.
		if (getSystemProperty("ro.product.cpu.abi", "").contains("x86"))
			return true;
		return false;
	}

	/**
	 * @Title: getCpuType
	 * @Description: 判断平台产品CPU的类型
	 */
	public static CPUType getCPUType() {
		String cpu_abi = getSystemProperty("ro.product.cpu.abi", "");// x86、arm或mipi
		LogUtils.info(TAG, "getCPUType=" + cpu_abi);
		// x86 is tested first, so an abi string containing both x86 and arm reports x86; an abi
		// containing mips maps to CPUType.mipi.
		if (cpu_abi.contains("x86")) {
			return CPUType.x86;
		} else if (cpu_abi.contains("arm")) {
			return CPUType.arm;
		} else if (cpu_abi.contains("mips")) {
			return CPUType.mipi;
		} else
			return CPUType.unknown;
	}

	/**
	 * 获取CPU位数，例如32和64
	 */
	public static String getCpuBits(Context context) {
		// cpu位数获取方式
		// 1.ro.product.cpu.abilist64地址获取
		// 2.cat /proc/cpuinfo文件第一行是否包含arch64字符串，包含就是64位
		// 3./system/lib/libc.so或/system/lib64/libc.so的ELF文件头为64位，就是64位
		// 4.以上几个位置都不知道就返回32

		if (getSystemProperty(CPU_ABILIST64_PROP, "").length() > 0) {
			LogUtils.debug(TAG, "CPU arch is 64bit");
			return ARCH_64;
		}

		// 判断cpu
		String cpu = readCpuInfoAbi();
		// readCpuInfoAbi returns the property-name constant as a marker for a 64-bit cpuinfo line,
		// so equality with it is the 64-bit test.
		if (CPU_ABILIST64_PROP.equals(cpu)) {
			return ARCH_64;
		}

		// 判断libc.so
		if (isLibc64()) {
			return ARCH_64;
		}

		LogUtils.debug(TAG, "return cpu DEFAULT 32bit!");
		return ARCH_32;
	}

	private static String getSystemProperty(String key, String defaultValue) {
		String value = defaultValue;
		try {
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			Method get = clazz.getMethod("get", String.class, String.class);
			// The property is read with an empty default, so on a successful call an unset key
			// yields ""; defaultValue is returned only when the reflective lookup or call throws.
			value = (String) (get.invoke(clazz, key, ""));
		} catch (Exception e) {
			LogUtils.debug(TAG, "key = " + key + ", error = " + e.getMessage());
		}
		LogUtils.debug(TAG, key + " = " + value);
		return value;
	}

	private static String readCpuInfoAbi() {

		File file = new File(CPUINFO_PATH);

		if (file.exists()) {
			FileInputStream stream = null;
			BufferedReader reader = null;

			try {
				stream = new FileInputStream(file);
				reader = new BufferedReader(new InputStreamReader(stream), 512);
				// Only the first line of cpuinfo is inspected, lowercased with Locale.US so the
				// match does not depend on the device locale.
				String line = reader.readLine();
				LogUtils.debug(TAG, "line=" + line);
				// 如果第一行存在"arch64"字符串，就认为是64位CPU
				if (line != null && line.length() > 0
						&& line.toLowerCase(Locale.US).contains("arch64")) {
					LogUtils.debug(TAG, "/proc/cpuinfo contains is arch64");
					return CPU_ABILIST64_PROP;
				}

				LogUtils.debug(TAG, "/proc/cpuinfo is not arch64");

			} catch (Throwable t) {
				LogUtils.debug(TAG, "read /proc/cpuinfo error = " + t.toString());
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				if (stream != null) {
					try {
						stream.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		// Reached when the file is missing, its read fails, or its first line lacks "arch64".
		return "";
	}

	/**
	 * 查看/system/lib/libc.so和/system/lib64/libc.so的ELF文件头，如果包含64位的就是64位
	 */
	private static boolean isLibc64() {
		// 检查文件头
		File file = new File(LIBC_32_PATH);
		// The 32-bit library path is checked too, and a 64-bit class byte found there also counts
		// as 64-bit.
		if (file.exists()) {
			byte[] header = readElfHeader(file);
			if (header != null) {
				LogUtils.debug(TAG, "isLibc64:header=" + header[ELF_CLASS_OFFSET]);
			}
			if (header != null && header[ELF_CLASS_OFFSET] == ELF_CLASS_64) {
				LogUtils.debug(TAG, "/system/lib/libc.so is 64bit");
				return true;
			}
		}

		file = new File(LIBC_64_PATH);
		if (file.exists()) {
			byte[] header = readElfHeader(file);
			if (header != null) {
				LogUtils.debug(TAG, "isLibc64:header2=" + header[ELF_CLASS_OFFSET]);
			}
			if (header != null && header[ELF_CLASS_OFFSET] == ELF_CLASS_64) {
				LogUtils.debug(TAG, "/system/lib64/libc.so is 64bit");
				return true;
			}
		}

		return false;
	}

	private static byte[] readElfHeader(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(file);
			int eIndentSize = 16;
			byte[] buf = new byte[eIndentSize];
			// A single read may return fewer than 16 bytes; any short read, including -1 at end of
			// file, makes the header unusable and yields null.
			int len = stream.read(buf, 0, eIndentSize);
			// e_indent length should be 16
			if (len != eIndentSize) {
				LogUtils.info(TAG, "Error: e_indent lenght should be " + eIndentSize
						+ ", but actual is " + len);
				return null;
			}
			return buf;
		} catch (Throwable t) {
			LogUtils.info(TAG, "Error:" + t.toString());
			return null;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

}
