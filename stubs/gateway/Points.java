package gateway;

import static gateway.Gw2Commands.list;
import static gateway.Gw2Commands.map;
import static gateway.Gw2Commands.reg;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's own gateway server (which can't be had): the points of each account
 * (gateway.md §2.D): a ledger whose sum is the balance, the tasks of points.json (novice tasks
 * once, daily tasks once a day, each only when its condition holds) and the daily sign-in streak
 * (5 points on the first day, one more each following day up to 10, then one more every 10 days
 * up to 25; a missed day starts again at 5). In memory.
 */
final class Points {
    /** Per account, oldest first: pointsContent, points, pointsTime. */
    private static final Map<String, List<Map<String, String>>> LEDGER = new HashMap<>();
    /** Per account: task code -> date of its last completion. */
    private static final Map<String, Map<String, String>> DONE = new HashMap<>();
    /** Per account: {date of the last sign-in, streak}. */
    private static final Map<String, String[]> SIGN = new HashMap<>();

    private Points() {
    }

    private static Map<String, Object> task(String code) {
        for (Map<String, Object> t : list(Gateway.loadData("points.json").get("tasks"))) {
            if (code.equals(t.get("pointsCode"))) {
                return t;
            }
        }
        return null;
    }

    private static int signPoints(int streak) {
        return streak <= 6 ? 4 + streak : Math.min(25, 10 + (streak - 6) / 10);
    }

    /** The streak today's sign-in has (signed today) or would have. */
    private static int streak(String accountId) {
        String[] s = SIGN.get(accountId);
        String today = LocalDate.now().toString();
        if (s == null) {
            return 1;
        }
        if (s[0].equals(today)) {
            return Integer.parseInt(s[1]);
        }
        return s[0].equals(LocalDate.now().minusDays(1).toString()) ? Integer.parseInt(s[1]) + 1 : 1;
    }

    private static boolean signedToday(String accountId) {
        String[] s = SIGN.get(accountId);
        return s != null && s[0].equals(LocalDate.now().toString());
    }

    /** Whether the task's condition holds for the account (tasks without one always hold). */
    private static boolean holds(Account a, String code) {
        switch (code) {
            case "taskMeSex":
                return a.sex != null && !a.sex.isEmpty();
            case "taskMeArea":
                return a.city != null && !a.city.isEmpty();
            case "taskMeUploadHeadImage":
                return a.headImgUrl != null && !a.headImgUrl.isEmpty();
            case "taskMeNickName":
                return a.nickName != null && !a.nickName.isEmpty();
            case "taskAddCar":
                return !Cars.of(a.accountId).isEmpty();
            case "taskEditCarModel":
                for (Cars.Car c : Cars.of(a.accountId)) {
                    if (!c.carModelId.isEmpty()) {
                        return true;
                    }
                }
                return false;
            case "taskDrivingLicenseQueryScore":
                return Cars.hasScore(a.accountId);
            case "taskTransactViolation":
                return Orders.hasPaid(a.accountId, true);
            case "taskWebRefuel":
                return Orders.hasPaid(a.accountId, false);
            default:
                return true;
        }
    }

    private static boolean complete(String accountId, Map<String, Object> t) {
        String code = Call.text(t.get("pointsCode"));
        String when = DONE.getOrDefault(accountId, new HashMap<>()).get(code);
        return "taskSign".equals(code) ? signedToday(accountId)
                : when != null && (!"DailyTask".equals(t.get("taskTypeCode")) || when.equals(LocalDate.now().toString()));
    }

    /** Completes a task for the account when it is due and holds; the points earned (0 when none). */
    static int award(Account a, String code) {
        Map<String, Object> t = task(code);
        if (t == null || complete(a.accountId, t) || !holds(a, code)) {
            return 0;
        }
        int points = Gw2Commands.toInt(Call.text(t.get("points")), 0);
        String today = LocalDate.now().toString();
        if ("taskSign".equals(code)) {
            int streak = streak(a.accountId);
            points = signPoints(streak);
            SIGN.put(a.accountId, new String[]{today, String.valueOf(streak)});
        }
        DONE.computeIfAbsent(a.accountId, k -> new HashMap<>()).put(code, today);
        Map<String, String> row = new HashMap<>();
        row.put("pointsContent", Call.text(t.get("pointsName")));
        row.put("points", String.valueOf(points));
        row.put("pointsTime", Gateway.now().substring(0, 16));
        LEDGER.computeIfAbsent(a.accountId, k -> new ArrayList<>()).add(row);
        return points;
    }

    static int total(String accountId) {
        int sum = 0;
        for (Map<String, String> r : LEDGER.getOrDefault(accountId, new ArrayList<>())) {
            sum += Integer.parseInt(r.get("points"));
        }
        return sum;
    }

    static void register() {
        reg("appgw.service.points.getTotalPoints", call -> {
            Account a = call.requireAccount();
            String tip = Call.text(Gateway.loadData("points.json").get("totalPointsTip"));
            return map("totalPoints", total(a.accountId), "totalPointsTip", tip,
                    "totalIntegral", total(a.accountId), "totalIntegralTip", tip);
        });
        reg("appgw.service.points.getSignupMsg", call -> {
            Account a = call.requireAccount();
            boolean signed = signedToday(a.accountId);
            int streak = streak(a.accountId);
            return map("currentSignInTip", "签到+" + signPoints(streak), "nextSignInTip", "连续签到+" + signPoints(streak + 1),
                    "currentSignInPoints", signPoints(streak), "isSignIn", signed ? "true" : "false");
        });
        reg("appgw.service.points.getPointsTaskList", call -> {
            Account a = call.requireAccount();
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> t : list(Gateway.loadData("points.json").get("tasks"))) {
                out.add(Gateway.withBase(map("taskType", t.get("taskType"), "taskTypeName", t.get("taskTypeName"),
                        "taskTypeSort", t.get("taskTypeSort"), "pointsSort", t.get("pointsSort"),
                        "pointsCode", t.get("pointsCode"), "pointsName", t.get("pointsName"),
                        "pointsTip", t.get("pointsTip"), "actionType", t.get("actionType"),
                        "actionHtml", t.get("actionHtml"), "isComplete", complete(a.accountId, t) ? "true" : "false",
                        "taskTypeCode", t.get("taskTypeCode")), call.serverUrl));
            }
            return map("pointsTaskList", out);
        });
        reg("appgw.service.points.getPointsDesc", call -> {
            Map<String, Object> t = task(call.str("pointsCode"));
            String desc = t == null ? "" : Call.text(t.get("desc"));
            return map("pointsDesc", desc.isEmpty() ? Gateway.loadData("points.json").get("rulesDesc") : desc);
        });
        reg("appgw.service.points.getPointsHistoryList", call -> {
            Account a = call.requireAccount();
            List<Map<String, String>> ledger = LEDGER.getOrDefault(a.accountId, new ArrayList<>());
            int top = Gw2Commands.toInt(call.str("topCount"), 10);
            List<Object> out = new ArrayList<>();
            for (int i = ledger.size() - 1; i >= 0 && out.size() < top; i--) {
                Map<String, String> r = ledger.get(i);
                int p = Integer.parseInt(r.get("points"));
                out.add(map("pointsContent", r.get("pointsContent"), "pointsTime", r.get("pointsTime"),
                        "pointsTip", "积分  " + (p >= 0 ? "+" : "") + p + "分"));
            }
            return map("hasMore", ledger.size() > out.size() ? "true" : "false", "pointsHistoryList", out);
        });
        reg("appgw.service.points.changePoints", call -> {
            Account a = call.requireAccount();
            int earned = 0;
            for (String code : call.str("pointsCodes").split(";")) {
                earned += award(a, code.trim());
            }
            return map("tip", earned > 0 ? "完成任务 +" + earned + "积分" : "", "totalPoints", total(a.accountId));
        });
    }
}
