package gateway;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's own gateway server (which can't be had): the rows it only records
 * (statistics behaviours, screen captures, scheme launches, uninstall notices, ad device info and
 * ad reports, app lists), by kind, each with its receive time.
 */
public final class Records {
    private static final Map<String, List<Map<String, Object>>> ROWS = new HashMap<>();

    private Records() {
    }

    public static synchronized void add(String kind, Map<String, Object> row) {
        Map<String, Object> r = new LinkedHashMap<>(row);
        r.put("recordTime", Gateway.now());
        ROWS.computeIfAbsent(kind, k -> new ArrayList<>()).add(r);
    }

    public static synchronized List<Map<String, Object>> list(String kind) {
        return new ArrayList<>(ROWS.getOrDefault(kind, new ArrayList<>()));
    }
}
