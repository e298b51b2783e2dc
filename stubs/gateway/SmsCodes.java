package gateway;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's own gateway server (which can't be had), and for the SMS service behind
 * it: random 6-digit codes per phone and purpose, valid 10 minutes, written to the log
 * ("SMS to <phone>: <code>"); a test reads the last one with {@link #latest(String)}.
 */
public final class SmsCodes {
    private static final long VALID_MS = 10 * 60 * 1000L;
    private static final Map<String, String[]> CODES = new HashMap<>();
    private static final Map<String, String> LATEST = new HashMap<>();

    private SmsCodes() {
    }

    /** Sends a new code for (phone, purpose), e.g. purpose = bizFlag "1".."5" or "bocom". */
    public static synchronized String send(String phone, String purpose) {
        String code = Gateway.digits(6);
        CODES.put(phone + "#" + purpose, new String[]{code, String.valueOf(System.currentTimeMillis() + VALID_MS)});
        LATEST.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    /** True when the code is the unexpired one for (phone, purpose); it is then used up. */
    public static synchronized boolean check(String phone, String purpose, String code) {
        String k = phone + "#" + purpose;
        String[] c = CODES.get(k);
        if (c == null || Long.parseLong(c[1]) < System.currentTimeMillis() || !c[0].equals(code)) {
            return false;
        }
        CODES.remove(k);
        return true;
    }

    /** The last code sent to a phone, or null. */
    public static synchronized String latest(String phone) {
        return LATEST.get(phone);
    }
}
