/*
 * Builds numeric ID strings from the current time in milliseconds plus a rolling five-digit
 * counter shared by all callers. IDs made in the same millisecond differ in their counter digits
 * when the requested length is over 13.
 */
package com.drarinor.applib.utils;

/**
 * 唯一Id生成器
 */
public class UniqueIdGenerator {

    private static int sequence = 0;

    /**
     * Yields 1 on the first call, then counts up to 99999. At 99999 the counter is set to -1, so
     * the increment gives 0 and the cycle restarts. synchronized keeps concurrent callers from
     * getting the same value within one cycle.
     */
    private static synchronized int nextSequence() {
        sequence = (sequence == 99999) ? -1 : sequence;
        return ++sequence;
    }

    private static synchronized String nextPaddedSequence() {
        int nowSeq = nextSequence();

        // Left-pads to five digits, e.g. 7 gives "00007" and 1234 gives "01234".
        return nowSeq < 10 ? "0000" + String.valueOf(nowSeq)
                : nowSeq < 100 ? "000" + String.valueOf(nowSeq)
                : nowSeq < 1000 ? "00" + String.valueOf(nowSeq)
                : nowSeq < 10000 ? "0" + String.valueOf(nowSeq)
                : String.valueOf(nowSeq);
    }

    /**
     *
     * @param length 生成的id位数，少于13位时只截取时间戳末尾的相应位数。
     * @return 指定位数的唯一数字
     */
    public static String generateUniqueId(int length) {
        String shortNowTimeStamp, paddedSeq;
        shortNowTimeStamp = String.valueOf(System.currentTimeMillis());
        paddedSeq = nextPaddedSequence();

        // A 13-digit timestamp is assumed; extra digits come from the counter. Length 15 adds its
        // last two digits, e.g. "00042" gives "42", and 18 adds all five. Above 18, zeros go
        // between the two parts, so 20 gives the timestamp + "00" + "00042".
        if (length > 13) {
            switch (length - 13) {
                case 1:
                    return shortNowTimeStamp + paddedSeq.substring(paddedSeq.length() - 1);
                case 2:
                    return shortNowTimeStamp + paddedSeq.substring(paddedSeq.length() - 2);
                case 3:
                    return shortNowTimeStamp + paddedSeq.substring(paddedSeq.length() - 3);
                case 4:
                    return shortNowTimeStamp + paddedSeq.substring(paddedSeq.length() - 4);
                case 5:
                    return shortNowTimeStamp + paddedSeq;
                default:
                    String paddingString = "";
                    for (int i = 0; i < length - 18; i++) {
                        paddingString += "0";
                    }
                    return shortNowTimeStamp + paddingString + paddedSeq;
            }
        } else {
            // Keeps the last length digits, e.g. length 6 gives substring(7). The counter value
            // drawn above is not used here, length 0 gives "", and a negative length throws
            // StringIndexOutOfBoundsException.
            return shortNowTimeStamp.substring(13 - length);
        }
    }
}
