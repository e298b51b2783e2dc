/*
 * Reads the device's hardware (MAC) address as text, choosing a strategy by Android SDK level.
 * Below 23 it asks WifiManager. At 23 it reads the wlan0 sysfs file through a shell command and
 * falls back to the eth0 file. From 24 it tries, in order, the interface holding the first
 * non-loopback IPv4 address, the first interface with any hardware address, and the parsed output
 * of busybox ifconfig. The helpers share no state, and each call queries interfaces or spawns
 * processes afresh.
 */
package com.talvalio.common.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class MacAddressUtils {

	/**
	 * 获取MAC地址，逻辑分流SDK级别 23以下 ,23至24, 24及以上
	 */
	public static String getMacAddress2(Context context) {
		if (Build.VERSION.SDK_INT < 23) {
			return getWifiMacAddress(context);
		} else if (Build.VERSION.SDK_INT < 24 && Build.VERSION.SDK_INT >= 23) {//Android 6.0
			return getWlanMacAddress(context);
		} else if (Build.VERSION.SDK_INT >= 24) {//Android 7.0
			// Each non-empty check is followed by a second call, so the returned value comes from
			// a fresh lookup; if both lookups give null or empty, parsing ifconfig output is the
			// last resort.
			if (!TextUtils.isEmpty(getMacFromInetAddress())) {
				return getMacFromInetAddress();
			} else if (!TextUtils.isEmpty(getMacFromInterfaces())) {
				return getMacFromInterfaces();
			} else {
				return getMacFromIfconfig();
			}
		}
		return "02:00:00:00:00:00";
	}

	/**
	 * 获取Wifi MAC，SDK 23以下
	 */
	public static String getWifiMacAddress(Context context) {
		// Unlike getWifiMacIfPermitted, this neither checks ACCESS_WIFI_STATE nor catches
		// exceptions, so a failure propagates to the caller.
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * 获取WLan MAC 6.0（包括）以上手机获取WiFi的MAC值，6.0以下版本获取WiFi的MAC地址
	 */
	public static String getWlanMacAddress(Context context) {
		String mac = "";

		// Only below SDK 23 does it try WifiManager first, and only with ACCESS_WIFI_STATE
		// granted; getMacAddress2 calls this only at SDK 23, so that path is skipped there.
		if (Build.VERSION.SDK_INT < 23) { // android 6.0以上手机隐私不允许读取mac
			String wifiMac = getWifiMacIfPermitted(context);
			if (!TextUtils.isEmpty(wifiMac)) {
				return wifiMac;
			}
		}

		String shellStr = "cat /sys/class/net/wlan0/address"; // 手机mac
		Process p = null;
		LineNumberReader input = null;
		try {
			// Only the first output line is kept, trimmed; the finally block closes the reader and
			// destroys the process whether or not reading succeeded.
			p = Runtime.getRuntime().exec(shellStr);
			InputStreamReader ir = new InputStreamReader(p.getInputStream());
			input = new LineNumberReader(ir);

			String line = "";
			while (line != null) {
				line = input.readLine();
				if (line != null) {
					mac = line.trim();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(input);
			if (p != null) {
				p.destroy();
			}
		}

		if (mac == null || "".equals(mac)) {
			try {
				// Falls back to the eth0 file, uppercased and cut to 17 characters, the length of
				// six two-digit hex pairs joined by five colons (e.g. 00:1A:2B:3C:4D:5E); a
				// shorter file makes substring throw, which is caught and leaves mac empty.
				mac = readFileToString("/sys/class/net/eth0/address").toUpperCase().substring(
						0, 17);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return mac;
	}


	/**
	 * 如有WIFI权限通过wifi获取mac地址
	 *
	 * @return mac地址
	 */
	private static String getWifiMacIfPermitted(Context context) {
		String mac = "";
		if (hasWifiStatePermission(context)) {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			try {
				WifiInfo info = wifi.getConnectionInfo();
				mac = info.getMacAddress();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return mac;
	}

	/** 判断context中是否有访问wifi的权限,如果有权限才提取mac */
	private static boolean hasWifiStatePermission(Context context) {
		// Checks ACCESS_WIFI_STATE for the calling process or this app; only PERMISSION_GRANTED
		// counts as allowed.
		int permission = context
				.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE");
		if (permission == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Close failures are logged and swallowed so cleanup in finally blocks does not throw.
	 */
	private static void closeQuietly(Reader reader) {
		if (reader != null) {
			try {
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static String readFileToString(String filePath)
			throws Exception {
		// Throws if the file cannot be opened or read; the caller catches it.
		FileReader fileReader = new FileReader(filePath);
		String fileContent = readStreamToString(fileReader);
		fileReader.close();
		return fileContent;
	}

	/**
	 * @param reader
	 *            从指定输入流读取文字内容
	 */
	private static String readStreamToString(Reader reader) throws Exception {
		StringBuilder strBuilder = new StringBuilder();
		char[] tempChars = new char[1024 * 4];
		int charReaded = -1;
		// Reads 4096-character chunks and appends only the count actually read, stopping when read
		// returns -1 at end of stream.
		while ((charReaded = reader.read(tempChars)) >= 0) {
			strBuilder.append(tempChars, 0, charReaded);
		}
		return strBuilder.toString();
	}

	/*--------------------------------------------7.0获取mac地址开始--------------------------------------------*/

	/**
	 * 7.0 通过Inetaddress方法获取mac地址
	 */
	public static String getMacFromInetAddress() {
		try {
			// Any failure, including no usable IPv4 address or an interface without a hardware
			// address, lands in the catch and yields null.
			InetAddress inetAddress = getLocalInetAddress();
			byte[] mac = NetworkInterface.getByInetAddress(inetAddress)
					.getHardwareAddress();

			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < mac.length; i++) {
				if (i != 0) {
					buf.append(':');
				}
				// Masking with 0xFF turns a negative byte into 0..255, and a single hex digit gets
				// a leading zero, so byte 0x0A becomes 0a and, after uppercasing, 0A.
				String s = Integer.toHexString(mac[i] & 0xFF);
				buf.append(s.length() == 1 ? 0 + s : s);
			}

			return buf.toString().toUpperCase();

		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * 7.0 获取手机本地IP号,（通过InetAddress方式）
	 */
	private static InetAddress getLocalInetAddress() {

		InetAddress returnAddress = null;
		try {

			for (Enumeration networkInterfaces = NetworkInterface
					.getNetworkInterfaces(); networkInterfaces
								 .hasMoreElements(); ) {
				NetworkInterface networkInterface = (NetworkInterface) networkInterfaces
						.nextElement();
				for (Enumeration ipAddresses = networkInterface
						.getInetAddresses(); ipAddresses.hasMoreElements(); ) {
					// Returns the first address that is neither loopback nor contains a colon,
					// i.e. an IPv4 address; any other address resets the candidate to null, so
					// null is returned when none qualifies or listing interfaces fails.
					returnAddress = (InetAddress) ipAddresses.nextElement();

					// If it's not a loopback address and it's IPv4 (vs IPv6),
					// then it's probably the local address.
					if (returnAddress.isLoopbackAddress()
							|| returnAddress.getHostAddress().indexOf(":") != -1) {
						returnAddress = null;
					} else {

						return returnAddress;
					}

				}

				if (returnAddress != null) {
					break;
				}
			}
		} catch (SocketException e) {

			e.printStackTrace();
		}

		return returnAddress;
	}

	/**
	 * 7.0通过getLocalIpAddress来获取IP号
	 */
	private static String getLocalIpAddress() {
		try {
			for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements(); ) {
				NetworkInterface intf = (NetworkInterface) en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * 通过Networkinterface 7.0 获取mac地址
	 */
	public static String getMacFromInterfaces() {
		String mac = null;

		Enumeration<NetworkInterface> interfaces = null;
		try {
			// If listing interfaces fails, interfaces stays null and the method returns null.
			interfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			e.printStackTrace();
		}

		if (interfaces == null) {
			return null;
		}

		while (interfaces.hasMoreElements()) {
			NetworkInterface nif = interfaces.nextElement();

			try {
				// Interfaces with a null or empty hardware address, or whose lookup throws, are
				// skipped; the loop stops at the first one that formats, and mac stays null if
				// none does.
				byte[] macBytes = nif.getHardwareAddress();
				mac = formatMacBytes(macBytes);
				if (mac == null) {
					continue;
				}

			} catch (SocketException e) {
				e.printStackTrace();
				continue;
			}
			break;
		}
		return mac;
	}

	/**
	 * 格式化mac地址
	 */
	private static String formatMacBytes(byte[] macBytes) {
		if (macBytes == null || macBytes.length == 0) {
			return null;
		}

		StringBuilder macSB = new StringBuilder();
		for (byte b : macBytes) {
			// %02X prints a byte's unsigned value as two uppercase hex digits, so -1 gives FF;
			// each pair gets a trailing colon and the last one is removed below, e.g. {0x00, 0x1A}
			// gives 00:1A: and then 00:1A.
			macSB.append(String.format("%02X:", b));
		}

		if (macSB.length() > 0) {
			macSB.deleteCharAt(macSB.length() - 1);
		}

		return macSB.toString();

	}

	/**
	 * 通过设备ifconfig来获取mac地址
	 */
	public static String getMacFromIfconfig() {
		String macSerial = runCommandFindLine("busybox ifconfig", "HWaddr");

		// runCommandFindLine returns null only when the command ran to completion without a line
		// containing HWaddr; that case yields a fixed message string instead of an address.
		if (macSerial == null) {
			return "网络异常";
		}

		if (macSerial.length() > 0 && macSerial.contains("HWaddr")) {
			// Skips the 6 letters of "HWaddr" and drops the line's last character. Surrounding
			// spaces are trimmed from the result.
			String macSerialString = macSerial.substring(macSerial
					.indexOf("HWaddr") + 6, macSerial.length() - 1).trim();
			return macSerialString;
		} else {
			// Reached when the command failed midway: the value is then the concatenated earlier
			// output, possibly empty, returned unchanged.
			return macSerial;
		}

	}

	/**
	 * 执行命令获取mac地址
	 */
	private static String runCommandFindLine(String command,
	                                         String fillterInfo) {
		Process process = null;
		InputStreamReader is = null;
		BufferedReader in = null;

		String result = "";
		String line = null;
		try {
			// Returns the first output line containing fillterInfo. Non-matching lines are
			// concatenated into result, which is returned only if an exception interrupts the run;
			// a clean run with no match returns null because line is null when the loop ends.
			process = Runtime.getRuntime().exec(command);
			is = new InputStreamReader(process.getInputStream());
			in = new BufferedReader(is);

			while ((line = in.readLine()) != null) {
				if (line.contains(fillterInfo)) {
					return line;
				} else {
					result += line;
				}
			}
		} catch (Exception e) {
			line = result;
			e.printStackTrace();
		} finally {
			closeQuietly(in);
			if (process != null) {
				process.destroy();
			}
		}
		return line;
	}

	/*--------------------------------------------7.0获取mac地址结束--------------------------------------------*/
}
