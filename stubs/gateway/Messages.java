package gateway;

import static gateway.Gw2Commands.error;
import static gateway.Gw2Commands.list;
import static gateway.Gw2Commands.map;
import static gateway.Gw2Commands.reg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's own gateway server (which can't be had): the messages of each account
 * with their read marks (gateway.md §2.C), made by the other commands' events (a car added, an
 * order paid), grouped by the message types of messages.json; the broadcast notices of
 * messages.json; push bindings and push settings per device. In memory.
 */
public final class Messages {
    /** Newest last: msgId, accountId, bizType, msgType, msgObj, msgTitle, msgContent, level, readed, msgTime, ... */
    private static final List<Map<String, String>> MESSAGES = new ArrayList<>();
    private static final Map<String, Map<String, Object>> PUSH_BINDINGS = new HashMap<>();
    private static final Map<String, Map<String, Object>> PUSH_CONFIGS = new HashMap<>();
    private static final List<String> SWITCHES = Arrays.asList("switch", "detailSwitch", "sound", "shake");

    private Messages() {
    }

    /** A new unread message; level "1" important, "2" normal. */
    static void add(String accountId, String bizType, String msgType, String msgObj, String title, String content,
                    String level, String detailLink) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("msgId", Gw2Commands.newId());
        m.put("accountId", accountId);
        m.put("bizType", bizType);
        m.put("msgType", msgType);
        m.put("msgObj", msgObj);
        m.put("msgTitle", title);
        m.put("msgContent", content);
        m.put("level", level);
        m.put("readed", "1");
        m.put("msgTime", Gateway.now());
        m.put("detailTip", detailLink.isEmpty() ? "" : "查看详情");
        m.put("detailLink", detailLink);
        m.put("useDetailLink", detailLink.isEmpty() ? "0" : "1");
        MESSAGES.add(m);
    }

    /** Unread messages of an account (the "mine" page badge). */
    public static int unreadCount(String accountId) {
        synchronized (Gw2Commands.class) {
            int n = 0;
            for (Map<String, String> m : of(accountId)) {
                n += "1".equals(m.get("readed")) ? 1 : 0;
            }
            return n;
        }
    }

    /** The account's messages, newest first. */
    private static List<Map<String, String>> of(String accountId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (int i = MESSAGES.size() - 1; i >= 0; i--) {
            if (MESSAGES.get(i).get("accountId").equals(accountId)) {
                out.add(MESSAGES.get(i));
            }
        }
        return out;
    }

    private static Map<String, Object> bizType(String bizType, Call call) {
        for (Map<String, Object> t : list(Gateway.loadData("messages.json").get("bizTypes"))) {
            if (bizType.equals(t.get("bizType"))) {
                return Gateway.withBase(t, call.serverUrl);
            }
        }
        return map("bizType", bizType, "bizTypeName", bizType, "iconUrl", "", "level", "2");
    }

    /** A message as the list and the detail read it: all strings, "" = bizType (§1.10). */
    private static Map<String, Object> out(Map<String, String> m, Call call) {
        Map<String, Object> o = new LinkedHashMap<>(m);
        o.remove("accountId");
        o.remove("bizType");
        o.put("", m.get("bizType"));
        o.put("bizTypeName", bizType(m.get("bizType"), call).get("bizTypeName"));
        o.put("unreadNumbers", m.get("useDetailLink"));
        o.put("groupType", m.get("bizType"));
        return o;
    }

    private static Map<String, Object> pushConfig(String deviceId) {
        return PUSH_CONFIGS.computeIfAbsent(deviceId, k -> map("switch", "1", "detailSwitch", "1", "sound", "1", "shake", "1"));
    }

    private static String device(Call call) throws GatewayException {
        if (call.deviceId().isEmpty()) {
            throw error("2001", "设备号不能为空");
        }
        return call.deviceId();
    }

    static void register() {
        reg("appgw.service.message.biz.list", call -> {
            Account a = call.requireAccount();
            Map<String, Map<String, Object>> types = new LinkedHashMap<>();
            int[] unread = new int[3];
            for (Map<String, String> m : of(a.accountId)) {
                Map<String, Object> t = types.get(m.get("bizType"));
                if (t == null) {
                    Map<String, Object> b = bizType(m.get("bizType"), call);
                    t = map("", m.get("bizType"), "bizType", m.get("bizType"), "iconUrl", b.get("iconUrl"),
                            "msgContent", m.get("msgContent"), "msgDate", m.get("msgTime"), "level", b.get("level"),
                            "bizTypeName", b.get("bizTypeName"), "unreadNumber", "0");
                    types.put(m.get("bizType"), t);
                }
                if ("1".equals(m.get("readed"))) {
                    t.put("unreadNumber", String.valueOf(Integer.parseInt((String) t.get("unreadNumber")) + 1));
                    unread["1".equals(m.get("level")) ? 1 : 2]++;
                }
            }
            List<Object> list = new ArrayList<>(types.values());
            Map<String, String> session = ImSessions.latest(a.accountId);
            if (session != null) {
                Map<String, Object> b = bizType("merchant", call);
                list.add(map("", "merchant", "bizType", "merchant", "iconUrl", b.get("iconUrl"),
                        "msgContent", "与" + session.get("toUserName") + "的会话", "msgDate", session.get("lastTime"),
                        "level", b.get("level"), "bizTypeName", b.get("bizTypeName"), "unreadNumber", "0"));
            }
            return map("unreadNumbers", map("1", unread[1], "2", unread[2]), "bizTypeList", list);
        });
        reg("appgw.service.user.queryUserMsgListByBizType", call -> {
            Account a = call.requireAccount();
            int size = Gw2Commands.toInt(call.str("size"), 0);
            List<Object> out = new ArrayList<>();
            for (Map<String, String> m : of(a.accountId)) {
                if (m.get("bizType").equals(call.str("bizType")) && (size <= 0 || out.size() < size)) {
                    out.add(out(m, call));
                }
            }
            return map("messageList", out);
        });
        reg("appgw.service.user.queryUserMsgDetail", call -> {
            Account a = call.requireAccount();
            for (Map<String, String> m : of(a.accountId)) {
                if (m.get("msgId").equals(call.str("messageId"))) {
                    m.put("readed", "2");
                    return out(m, call);
                }
            }
            throw error("3001", "消息不存在");
        });
        reg("appgw.service.user.updateMessagesReaded", call -> {
            Account a = call.requireAccount();
            List<String> ids = Arrays.asList(call.str("messageIds").split(";"));
            for (Map<String, String> m : of(a.accountId)) {
                if (ids.contains(m.get("msgId"))) {
                    m.put("readed", "2");
                }
            }
            return map();
        });
        reg("appgw.service.message.notice.list", call -> {
            List<Map<String, Object>> notices = list(Gateway.withBase(Gateway.loadData("messages.json").get("notices"),
                    call.serverUrl));
            notices.sort((x, y) -> Call.text(y.get("updateTime")).compareTo(Call.text(x.get("updateTime"))));
            int page = Math.max(1, Gw2Commands.toInt(call.str("page"), 1));
            int from = Math.min((page - 1) * 10, notices.size());
            int to = Math.min(from + 10, notices.size());
            return map("isEnd", to >= notices.size() ? "1" : "0", "msgList", new ArrayList<Object>(notices.subList(from, to)));
        });
        reg("appgw.service.message.bindXiaoMiPushParameters", call -> {
            if (call.str("pushRegId").isEmpty()) {
                throw error("2001", "推送注册号不能为空");
            }
            Account a = call.account();
            PUSH_BINDINGS.put(device(call), map("alias", call.str("alias"), "pushRegId", call.str("pushRegId"),
                    "pushVersion", call.str("pushVersion"), "deviceType", call.str("deviceType"),
                    "accountId", a == null ? "" : a.accountId, "bindTime", Gateway.now()));
            return map();
        });
        reg("appgw.service.user.queryMessagePushConfig", call -> new LinkedHashMap<>(pushConfig(device(call))));
        reg("appgw.service.user.updateMessagePushConfig", call -> {
            Map<String, Object> config = pushConfig(device(call));
            for (String k : SWITCHES) {
                if (!"1".equals(call.str(k)) && !"0".equals(call.str(k))) {
                    throw error("2001", "推送设置有误");
                }
            }
            for (String k : SWITCHES) {
                config.put(k, call.str(k));
            }
            return map();
        });
    }
}
