package gateway;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's own gateway server (which can't be had): app configuration and content
 * (gateway.md §2.E) and adverts (§2.I), served from content.json. Each set has a stamp; a client
 * that sends an older or empty updateTime gets updateFlag "1" and the set, else "0". Also serves
 * the zipped local H5 pages the UI config names (GET /h5zip/NAME.zip).
 */
public final class ContentCommands {
    private static Map<String, Object> content;
    private static final Map<String, String> STAMPS = new HashMap<>();
    private static final Map<String, Integer> AD_SERVED = new HashMap<>();

    private ContentCommands() {
    }

    private static synchronized Map<String, Object> content() {
        if (content == null) {
            content = Gateway.loadData("content.json");
        }
        return content;
    }

    /** A set of content.json as served to this call ("{base}" filled in). */
    @SuppressWarnings("unchecked")
    static <T> T set(String name, Call call) {
        return (T) Gateway.withBase(content().get(name), call.serverUrl);
    }

    static synchronized String stamp(String name) {
        return STAMPS.getOrDefault(name, Call.text(content().get("updateTime")));
    }

    /** Replaces a set at run time (e.g. a test changing the settings); its stamp becomes now. */
    public static synchronized void put(String name, Object value) {
        content().put(name, value);
        STAMPS.put(name, Gateway.now());
    }

    /** A setting of the "settings" set, "" if none. */
    @SuppressWarnings("unchecked")
    static String setting(String name, Call call) {
        for (Map<String, Object> s : (List<Map<String, Object>>) set("settings", call)) {
            if (name.equals(s.get("modelName"))) {
                return Call.text(s.get("modelValue"));
            }
        }
        return "";
    }

    /** True when the client's stamp is empty, unreadable or older than the set's. */
    static boolean newer(String name, String clientStamp) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return clientStamp.isEmpty() || f.parse(clientStamp).before(f.parse(stamp(name)));
        } catch (ParseException e) {
            return true;
        }
    }

    /** {updateFlag, updateTime} of a set against the call's updateTime. */
    private static Map<String, Object> sync(String name, Call call) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("updateFlag", newer(name, call.str("updateTime")) ? "1" : "0");
        d.put("updateTime", stamp(name));
        return d;
    }

    /** Items of a list with "updateTime" set to the set's stamp where they carry none. */
    @SuppressWarnings("unchecked")
    private static List<Object> stamped(Object list, String name) {
        List<Object> out = new ArrayList<>();
        for (Object o : list == null ? new ArrayList<>() : (List<Object>) list) {
            Map<String, Object> m = new LinkedHashMap<>((Map<String, Object>) o);
            if (Call.text(m.get("updateTime")).isEmpty()) {
                m.put("updateTime", stamp(name));
            }
            out.add(m);
        }
        return out;
    }

    private static Map<String, Object> record(String kind, Call call) {
        Map<String, Object> row = new LinkedHashMap<>(call.params);
        row.put("accountId", call.account() == null ? call.env("accountId") : call.account().accountId);
        row.put("deviceId", call.deviceId());
        Records.add(kind, row);
        return new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    static void registerAll() {
        Gateway.register("appgw.service.appService.getSettings", call -> {
            Map<String, Object> d = sync("settings", call);
            if ("1".equals(d.get("updateFlag"))) {
                d.put("settingList", set("settings", call));
            }
            return d;
        });
        Gateway.register("appgw.service.appService.getUIConfigList", call -> {
            String type = call.str("searchType");
            if (!"1".equals(type) && !"3".equals(type)) {
                throw new GatewayException("2001", "参数错误：searchType");
            }
            Map<String, Object> d = sync("uiConfig", call);
            if ("1".equals(d.get("updateFlag"))) {
                Map<String, Object> ui = set("uiConfig", call);
                for (String key : "1".equals(type) ? new String[]{"10"} : new String[]{"30", "31", "32", "33"}) {
                    d.put(key, stamped(ui.get(key), "uiConfig"));
                }
            }
            return d;
        });
        Gateway.register("appgw.service.index.icon.list", call -> {
            Map<String, Object> icons = set("homeIcons", call);
            Map<String, Object> d = new LinkedHashMap<>();
            for (String row : new String[]{"HOME_ROW_1", "HOME_ROW_2"}) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("adverts", stamped(icons.get(row), "homeIcons"));
                d.put(row, r);
            }
            return d;
        });
        Gateway.register("appgw.service.appService.getAppTabBarItem", call -> {
            Map<String, Object> d = sync("tabBar", call);
            if ("1".equals(d.get("updateFlag"))) {
                d.put("tabBarItems", set("tabBar", call));
            }
            return d;
        });
        Gateway.register("appgw.service.appService.new.getBlocks", call -> {
            String position = call.str("positions");
            Map<String, Object> all = set("blocks", call);
            if (!all.containsKey(position)) {
                throw new GatewayException("2001", "参数错误：positions");
            }
            Map<String, Object> d = sync("blocks", call);
            if (call.account() != null && call.account().isUser()) {
                d.put("updateFlag", "1"); // a user's counts change with their messages: always sent
            }
            if ("1".equals(d.get("updateFlag"))) {
                // what waits for the user on the page: its one badged block, the unread messages
                String unread = call.account() == null ? "0" : String.valueOf(Messages.unreadCount(call.account().accountId));
                Map<String, Object> blocks = new LinkedHashMap<>();
                blocks.put(position, all.get(position));
                d.put("totalCount", unread);
                d.put("messageCount", unread);
                d.put("blocks", blocks);
            }
            return d;
        });
        Gateway.register("appgw.service.appService.getActivities", call -> {
            List<Object> shown = new ArrayList<>();
            for (Map<String, Object> a : (List<Map<String, Object>>) set("activities", call)) {
                if ("1".equals(a.get("isShow"))) {
                    shown.add(a);
                }
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("activities", shown);
            return d;
        });
        Gateway.register("appgw.service.activity.config", call -> {
            List<Object> wanted = call.str("positions").isEmpty() ? null
                    : Gateway.GSON.fromJson(call.str("positions"), List.class);
            List<Object> ads = new ArrayList<>();
            for (Map<String, Object> a : (List<Map<String, Object>>) set("snackAds", call)) {
                if (wanted == null || wanted.contains(a.get("position"))) {
                    ads.add(a);
                }
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("activities", ads);
            return d;
        });
        Gateway.register("appgw.service.appService.getAppNewVersionInfo", call -> set("newVersion", call));
        Gateway.register("appgw.service.appService.getAppStartImage", call -> set("startImage", call));
        Gateway.register("appgw.service.appService.getHotFixVersion", call -> {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("valid", "0");
            for (Map<String, Object> p : (List<Map<String, Object>>) set("hotfixes", call)) {
                if (call.str("appVersion").equals(p.get("appVersion")) && call.str("appName").equals(p.get("appName"))) {
                    d.put("apatchName", p.get("apatchName"));
                    d.put("downLoadUrl", p.get("downLoadUrl"));
                    d.put("apatchVersion", p.get("apatchVersion"));
                    d.put("valid", "1");
                }
            }
            return d;
        });
        Gateway.register("appgw.service.appService.getAppInfoList", call -> {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("appInfoList", set("appInfoList", call));
            return d;
        });
        Gateway.register("appgw.service.appService.uploadAppInfo", call -> {
            List<String> known = new ArrayList<>();
            for (Map<String, Object> a : (List<Map<String, Object>>) set("appInfoList", call)) {
                known.add(Call.text(a.get("configId")));
            }
            Object ids = call.params.get("configIdList");
            if (!(ids instanceof List)) {
                throw new GatewayException("2001", "参数错误：configIdList");
            }
            List<String> installed = new ArrayList<>();
            for (Object id : (List<Object>) ids) {
                if (known.contains(Call.text(id))) {
                    installed.add(Call.text(id));
                }
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("deviceId", call.deviceId());
            row.put("configIdList", installed);
            Records.add("appInfo", row);
            return new LinkedHashMap<>();
        });
        Gateway.register("appgw.service.appService.getGoodsList", call -> {
            List<Object> goods = set("goods", call);
            int page = Math.max(1, parseInt(call.str("page"), 1));
            int size = Math.max(1, parseInt(call.str("pageSize"), 5));
            int from = Math.min(goods.size(), (page - 1) * size);
            int to = Math.min(goods.size(), from + size);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("endFlag", to >= goods.size() ? "1" : "0");
            d.put("goodsList", new ArrayList<>(goods.subList(from, to)));
            return d;
        });
        Gateway.register("appgw.service.activity.launchByScheme", call -> {
            if (call.str("activityCode").isEmpty()) {
                throw new GatewayException("2001", "活动不存在");
            }
            return record("launchByScheme", call);
        });
        Gateway.register("appgw.service.appService.uninstallNotice", call -> record("uninstallNotice", call));
        Gateway.register("appgw.service.appService.screen.capture", call -> record("screenCapture", call));
        Gateway.register("appgw.service.advert.deviceInfo", call -> {
            if (call.str("bundle").isEmpty()) {
                throw new GatewayException("2001", "参数错误：bundle");
            }
            return record("advertDeviceInfo", call);
        });
        Gateway.register("appgw.service.advert.info", call -> {
            List<Map<String, Object>> fit = new ArrayList<>();
            for (Map<String, Object> a : (List<Map<String, Object>>) set("adverts", call)) {
                if (call.str("position").equals(a.get("position"))) {
                    fit.add(a);
                }
            }
            Map<String, Object> d = new LinkedHashMap<>();
            if (fit.isEmpty()) {
                return d; // no ad for this position
            }
            int n;
            synchronized (AD_SERVED) {
                n = AD_SERVED.merge(call.str("position"), 1, Integer::sum) - 1;
            }
            Map<String, Object> ad = fit.get(n % fit.size());
            String id = Call.text(ad.get("adId"));
            for (String k : new String[]{"title", "desc", "imgUrl", "landingUrl"}) {
                d.put(k, Call.text(ad.get(k)));
            }
            d.put("showRptUrls", List.of(call.serverUrl + "/adrpt?adId=" + id + "&event=show"));
            d.put("clickRptUrls", List.of(call.serverUrl + "/adrpt?adId=" + id + "&event=click"));
            return d;
        });
        // GET /h5zip/NAME.zip: the local H5 package a UI config item (action "4") names as its
        // resourceUrl, an index.html titled NAME; each download is recorded (kind "h5zip").
        Gateway.route("/h5zip/", (ex, body, url) -> {
            String name = ex.getRequestURI().getPath().replaceAll(".*/|\\.zip$", "");
            Records.add("h5zip", Map.of("name", name));
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
                zip.putNextEntry(new java.util.zip.ZipEntry("index.html"));
                zip.write(("<html><head><title>" + name + "</title></head><body></body></html>")
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            Gateway.send(ex, 200, "application/zip", out.toByteArray(), false);
        });
    }

    static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
