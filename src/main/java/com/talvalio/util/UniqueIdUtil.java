/*
 * Builds numeric IDs from the current time in milliseconds and a shared rolling sequence counter.
 * generateId takes the 13-digit timestamp and, for lengths above 13, appends part or all of a
 * five-digit, zero-padded sequence from formatSequence, which takes the next value from
 * nextSequence. Both sequence methods lock on the class, so concurrent callers get distinct
 * sequence values; lengths of 13 or less use only the timestamp.
 */
package com.talvalio.util;

public class UniqueIdUtil {

	/**
	 * Shared counter; it runs 1 to 99999 and then wraps to 0.
	 */
	private static int sequence = 0;

	private synchronized static int nextSequence() {
		// Setting -1 makes the increment below return 0, so after 99999 the next value is 0.
		if (sequence == 99999) {
			sequence = -1;
		}
		return ++sequence;
	}

	private synchronized static String formatSequence() {
		int sequence = nextSequence();
		// Left-pads to five digits, for example 42 becomes "00042".
		if (sequence < 10) {
			return "0000" + String.valueOf(sequence);
		} else if (sequence < 100) {
			return "000" + String.valueOf(sequence);
		} else if (sequence < 1000) {
			return "00" + String.valueOf(sequence);
		} else if (sequence < 10000) {
			return "0" + String.valueOf(sequence);
		}
		return String.valueOf(sequence);
	}

	/**
	 * @param length
	 *            length of the id; 13 or less keeps only the tail of the timestamp
	 */
	public static String generateId(int length) {
		String timeString = String.valueOf(System.currentTimeMillis());
		String sequenceString = formatSequence();
		if (length > 13) {
			// Lengths 14 to 17 keep the last 1 to 4 sequence digits, for example length 16 with
			// sequence 42 appends "042".
			switch (length - 13) {
			case 1:
				return timeString + sequenceString.substring(sequenceString.length() - 1);
			case 2:
				return timeString + sequenceString.substring(sequenceString.length() - 2);
			case 3:
				return timeString + sequenceString.substring(sequenceString.length() - 3);
			case 4:
				return timeString + sequenceString.substring(sequenceString.length() - 4);
			case 5:
				return timeString + sequenceString;
			default:
				// 大于18
				String ts = "";
				// Lengths above 18 put zeros between the timestamp and the full sequence, for
				// example length 20 gives timestamp + "00" + "00042".
				for (int i = 0; i < length - 18; i++) {
					ts += "0";
				}
				return timeString + ts + sequenceString;
			}
		} else {
			// 小于等于13
			return timeString.substring(13 - length);
		}
	}

}
