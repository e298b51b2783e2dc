package gateway;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's own gateway server (which can't be had): registers the commands of cars
 * (gateway.md §2.B), messages (§2.C), points (§2.D), places and weather (§2.F), orders and payments
 * (§2.G) and IM sessions (§2.H), and holds the helpers they share. Their state is in Cars,
 * Messages, Points, Places, Orders and ImSessions; all of it is guarded by this class's lock.
 */
public final class Gw2Commands {

    private Gw2Commands() {
    }

    public static void registerAll() {
        Cars.register();
        Messages.register();
        Points.register();
        Places.register();
        Orders.register();
        ImSessions.register();
    }

    /** Registers a command whose work runs under this class's lock. */
    static void reg(String command, Handler h) {
        Gateway.register(command, call -> {
            synchronized (Gw2Commands.class) {
                return h.handle(call);
            }
        });
    }

    /** A data object from key/value pairs; scalars become Strings, lists and maps stay. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            m.put((String) kv[i], v instanceof List || v instanceof Map ? v : Call.text(v));
        }
        return m;
    }

    static GatewayException error(String code, String msg) {
        return new GatewayException(code, msg);
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Object o) {
        return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    /** A number of yuan, or null when the text is not one. */
    static BigDecimal money(String s) {
        try {
            return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static int toInt(String s, int def) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static double toDouble(String s, double def) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** §0.4: new data when the client's stamp is empty, unreadable or older than the data's. */
    static boolean newer(String dataStamp, String clientStamp) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return f.parse(clientStamp).before(f.parse(dataStamp));
        } catch (ParseException e) {
            return true;
        }
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A setting the app also reads (gw1's settings set), "" if none. */
    static String setting(String name, Call call) {
        return ContentCommands.setting(name, call);
    }
}
