package gateway;

import static gateway.Gw2Commands.error;
import static gateway.Gw2Commands.map;
import static gateway.Gw2Commands.obj;
import static gateway.Gw2Commands.reg;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the app's own gateway server (which can't be had): the IM side (gateway.md §2.H).
 * It issues an IM account to each account and to each merchant of places.json it connects to, and
 * registers them in the Hyphenate stand-in (com.hyphenate.chat.EMClient, when it is on the class
 * path); it keeps each account's sessions with merchants, the chat shortcut menu of im.json,
 * violation shares and session-open counts. In memory.
 */
public final class ImSessions {
    /** IM user name -> password, for accounts ("u" + accountId) and merchants ("m" + id). */
    private static final Map<String, String> IM_USERS = new HashMap<>();
    /** Per account: merchant id -> session (toUserId, toUserName, ..., lastTime). */
    private static final Map<String, Map<String, Map<String, String>>> SESSIONS = new HashMap<>();
    private static final Map<String, Object> SHARES = new LinkedHashMap<>();
    private static final Map<String, Integer> OPENS = new HashMap<>();

    private ImSessions() {
    }

    /** The password of an IM user the gateway issued (e.g. a merchant's, to chat as it), or null. */
    public static String imPassword(String imUserName) {
        synchronized (Gw2Commands.class) {
            return IM_USERS.get(imUserName.toLowerCase(Locale.ROOT));
        }
    }

    /** An IM user, made and registered in the Hyphenate stand-in on first use. */
    private static String imUser(String name) {
        if (!IM_USERS.containsKey(name)) {
            IM_USERS.put(name, Gw2Commands.newId());
            try {
                Object client = Class.forName("com.hyphenate.chat.EMClient").getMethod("getInstance").invoke(null);
                client.getClass().getMethod("createAccount", String.class, String.class).invoke(client, name, IM_USERS.get(name));
            } catch (InvocationTargetException e) {
                Gateway.log("IM account " + name + ": " + e.getCause()); // it exists already
            } catch (ReflectiveOperationException | LinkageError e) {
                Gateway.log("no Hyphenate stand-in here for IM account " + name);
            }
        }
        return name;
    }

    /** The account's session of latest use, or null. */
    static Map<String, String> latest(String accountId) {
        Map<String, String> best = null;
        for (Map<String, String> s : SESSIONS.getOrDefault(accountId, new HashMap<>()).values()) {
            best = best == null || s.get("lastTime").compareTo(best.get("lastTime")) >= 0 ? s : best;
        }
        return best;
    }

    static void register() {
        reg("appgw.service.IMservice.connectionBusiness", call -> {
            Account a = call.requireAccount();
            Map<String, Object> m = Places.merchant(call.str("cxyBusinessId"));
            if (m == null) {
                throw error("3001", "商家不存在");
            }
            String user = imUser("u" + a.accountId.toLowerCase(Locale.ROOT));
            String shop = imUser("m" + Call.text(m.get("id")).toLowerCase(Locale.ROOT));
            String head = Gateway.withBase(Call.text(m.get("iconUrl")), call.serverUrl);
            Map<String, String> s = new LinkedHashMap<>();
            s.put("fromUserName", call.str("nickname"));
            s.put("fromUserHeadUrl", call.str("headUrl"));
            s.put("toUserId", shop);
            s.put("toUserName", Call.text(m.get("title")));
            s.put("toUserHeadUrl", head);
            s.put("thumbnailUrl", head);
            s.put("toCxyUserId", Call.text(m.get("id")));
            s.put("lastContent", "");
            s.put("lastTime", Gateway.now());
            s.put("topic", call.str("topic"));
            s.put("imExtendParams", Gateway.GSON.toJson(obj(call.params.get("imExtendParams"))));
            SESSIONS.computeIfAbsent(a.accountId, k -> new LinkedHashMap<>()).put(s.get("toCxyUserId"), s);
            return map("userNameIM", user, "passwordIM", IM_USERS.get(user), "businessIMId", shop,
                    "businessName", m.get("title"), "businessHeadUrl", head);
        });
        reg("appgw.service.IMservice.getIMSessionList", call -> {
            Account a = call.requireAccount();
            String user = "u" + a.accountId.toLowerCase(Locale.ROOT);
            if (!IM_USERS.containsKey(user)) {
                throw error("4001", "聊天账号不存在");
            }
            List<Object> list = new ArrayList<>();
            for (Map<String, String> s : SESSIONS.getOrDefault(a.accountId, new HashMap<>()).values()) {
                list.add(0, new LinkedHashMap<String, Object>(s));
            }
            return map("imUserId", user, "password", IM_USERS.get(user), "sessionList", list);
        });
        reg("appgw.service.IMservice.deleteIMSessionItem", call -> {
            Account a = call.requireAccount();
            if (SESSIONS.getOrDefault(a.accountId, new HashMap<>()).remove(call.str("cxyBusinessId")) == null) {
                throw error("3001", "会话不存在");
            }
            return map();
        });
        reg("appgw.service.IMservice.getFunctionList", call -> {
            Map<String, Object> d = Gateway.loadData("im.json");
            String stamp = Call.text(d.get("updateTime"));
            boolean flag = Gw2Commands.newer(stamp, call.str("updateTime"));
            Map<String, Object> r = map("updateFlag", flag ? "1" : "0", "updateTime", stamp);
            if (flag) {
                r.put("functionList", Gateway.withBase(d.get("functionList"), call.serverUrl));
            }
            return r;
        });
        reg("appgw.service.IMservice.Share.Violations", call -> {
            Account a = call.requireAccount();
            Cars.Car c = Cars.own(a, call.str("carId"), call.str("carNumber"));
            List<String> ids = Arrays.asList(call.str("violationIds").split(","));
            List<Object> shared = new ArrayList<>();
            for (Map<String, String> v : Cars.violations(c)) {
                if (ids.contains(v.get("violationId"))) {
                    shared.add(Cars.violationOut(v));
                }
            }
            if (shared.isEmpty() || shared.size() != ids.size()) {
                throw error("2001", "违章记录有误");
            }
            String id = Gw2Commands.newId();
            SHARES.put(id, map("accountId", a.accountId, "carId", c.carId, "carNumber", c.carNumber,
                    "violations", shared, "shareTime", Gateway.now()));
            return map("share_id", id);
        });
        reg("appgw.service.IMservice.session.statistics", call -> {
            Account a = call.requireAccount();
            String key = a.accountId + "#" + call.str("imUserId");
            OPENS.merge(key, 1, Integer::sum);
            for (Map<String, String> s : SESSIONS.getOrDefault(a.accountId, new HashMap<>()).values()) {
                if (s.get("toUserId").equals(call.str("imUserId"))) {
                    s.put("lastTime", Gateway.now());
                }
            }
            return map("count", OPENS.get(key));
        });
    }
}
