package gateway;

import static gateway.Gw2Commands.distance;
import static gateway.Gw2Commands.error;
import static gateway.Gw2Commands.list;
import static gateway.Gw2Commands.map;
import static gateway.Gw2Commands.obj;
import static gateway.Gw2Commands.reg;
import static gateway.Gw2Commands.toDouble;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's own gateway server (which can't be had): places and weather
 * (gateway.md §2.F). The violation hot points of places.json (their counts plus the looked-up
 * violations that lie within 300 m), nearest first within the asked radius, and their comments;
 * the merchants of places.json (also the IM businesses), nearest first; the last position of each
 * device (each report also kept as Records "position"); a 3-day forecast per weather city code,
 * computed from weather.json's monthly climate and the date.
 */
final class Places {
    private static final Map<String, Map<String, Object>> POSITIONS = new HashMap<>();

    private Places() {
    }

    static Map<String, Object> merchant(String id) {
        for (Map<String, Object> m : list(Gateway.loadData("places.json").get("merchants"))) {
            if (Call.text(m.get("id")).equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** The position of a call: its params, else the envelope's GPS; null when there is none. */
    private static double[] position(Call call) {
        double lng = toDouble(call.str("longitude").isEmpty() ? call.env("longitude") : call.str("longitude"), Double.NaN);
        double lat = toDouble(call.str("latitude").isEmpty() ? call.env("latitude") : call.str("latitude"), Double.NaN);
        return Double.isNaN(lng) || Double.isNaN(lat) ? null : new double[]{lng, lat};
    }

    /** The counts per violation type of a hot point: its own plus the violations within 300 m. */
    private static Map<String, Object> typeInfo(Map<String, Object> p) {
        Map<String, Object> counts = new LinkedHashMap<>();
        obj(p.get("TypeInfo")).forEach((k, v) -> counts.put(k, Call.text(v)));
        double y = toDouble(Call.text(p.get("Y")), 0), x = toDouble(Call.text(p.get("X")), 0);
        for (Map<String, String> v : Cars.allViolations()) {
            if (v.containsKey("lat") && distance(y, x, toDouble(v.get("lat"), 0), toDouble(v.get("lng"), 0)) <= 300) {
                String type = v.getOrDefault("type", "6");
                counts.put(type, String.valueOf(Gw2Commands.toInt(Call.text(counts.get(type)), 0) + 1));
            }
        }
        return counts;
    }

    private static Map<String, Object> weatherDay(String code, Map<String, Object> city, LocalDate day) {
        List<?> climate = (List<?>) city.get("climate");
        List<?> month = (List<?>) climate.get(day.getMonthValue() - 1);
        int h = Math.abs(Gateway.md5Hex(code + day).hashCode());
        int shift = h % 7 - 3;
        int high = Gw2Commands.toInt(Call.text(month.get(0)), 20) + shift;
        int low = Gw2Commands.toInt(Call.text(month.get(1)), 10) + shift;
        List<?> weathers = (List<?>) city.get("weathers");
        String weather = Call.text(weathers.get(h / 7 % weathers.size()));
        if (weather.contains("雪") && low > 2) {
            weather = "小雨";
        } else if (weather.contains("雨") && !weather.contains("雪") && high < 0) {
            weather = "小雪";
        }
        List<?> winds = (List<?>) Gateway.loadData("weather.json").get("winds");
        return map("date", day.toString(), "weather", weather, "tempHigh", high, "tempLow", low,
                "wind", winds.get(h / 49 % winds.size()));
    }

    static void register() {
        reg("appgw.service.appService.getViolationPoints", call -> {
            double[] at = position(call);
            if (at == null) {
                throw error("2001", "请先打开定位");
            }
            int radius = Gw2Commands.toInt(call.str("radius"), 0);
            int top = Gw2Commands.toInt(call.str("top"), 0);
            List<Map<String, Object>> near = new ArrayList<>();
            for (Map<String, Object> p : list(Gateway.loadData("places.json").get("hotPoints"))) {
                double d = distance(at[1], at[0], toDouble(Call.text(p.get("Y")), 0), toDouble(Call.text(p.get("X")), 0));
                Map<String, Object> types = typeInfo(p);
                int count = 0;
                for (Object n : types.values()) {
                    count += Gw2Commands.toInt(Call.text(n), 0);
                }
                String type = call.str("type");
                if (d <= (radius > 0 ? radius : 5000) && (type.isEmpty() || types.containsKey(type))) {
                    near.add(map("id", p.get("id"), "X", p.get("X"), "Y", p.get("Y"), "Location", p.get("Location"),
                            "LocationName", p.get("LocationName"), "Batch", p.get("Batch"), "IllegalCount", count,
                            "TypeInfo", types, "distance", Math.round(d)));
                }
            }
            near.sort((x, y) -> Long.compare(Long.parseLong((String) x.get("distance")), Long.parseLong((String) y.get("distance"))));
            return map("points", new ArrayList<Object>(near.subList(0, Math.min(near.size(), top > 0 ? top : 20))));
        });
        reg("appgw.service.appService.getNearbyMerchants", call -> {
            double[] at = position(call);
            Map<String, Object> best = null;
            double bestD = Double.MAX_VALUE;
            for (Map<String, Object> m : list(Gateway.loadData("places.json").get("merchants"))) {
                double d = at == null ? 0 : distance(at[1], at[0], toDouble(Call.text(m.get("lat")), 0),
                        toDouble(Call.text(m.get("lng")), 0));
                if (at != null && d < bestD) {
                    best = m;
                    bestD = d;
                }
            }
            if (best == null) {
                return map();
            }
            return Gateway.withBase(map("title", best.get("title"), "id", best.get("id"), "iconUrl", best.get("iconUrl"),
                    "targetUrl", best.get("targetUrl"), "distance", Math.round(bestD), "moreUrl", best.get("moreUrl"),
                    "location", best.get("location"), "serviceTypeList", list(best.get("serviceTypeList"))), call.serverUrl);
        });
        reg("appgw.service.appService.getLatestComment", call -> {
            for (Map<String, Object> p : list(Gateway.loadData("places.json").get("hotPoints"))) {
                if (Call.text(p.get("id")).equals(call.str("id"))) {
                    List<Map<String, Object>> comments = list(p.get("comments"));
                    if (comments.isEmpty()) {
                        return map("commentCount", "0", "commentURL", p.get("commentURL"));
                    }
                    comments.sort((x, y) -> Call.text(y.get("commentTime")).compareTo(Call.text(x.get("commentTime"))));
                    Map<String, Object> c = new LinkedHashMap<>(Gateway.withBase(comments.get(0), call.serverUrl));
                    c.put("commentCount", String.valueOf(comments.size()));
                    return c;
                }
            }
            throw error("3001", "该地点不存在");
        });
        reg("appgw.service.position.uploadPosition", call -> {
            double[] at = position(call);
            if (at == null) {
                throw error("2001", "位置信息有误");
            }
            Account a = call.account();
            POSITIONS.put(call.deviceId(), map("accountId", a == null ? "" : a.accountId, "longitude", call.str("longitude"),
                    "latitude", call.str("latitude"), "cityCode", call.str("cityCode"), "cityName", call.str("cityName"),
                    "time", Gateway.now()));
            Records.add("position", POSITIONS.get(call.deviceId()));
            return map();
        });
        reg("appgw.service.weather.getCityWeather", call -> {
            String code = call.str("cityCode");
            Map<String, Object> city = obj(obj(Gateway.loadData("weather.json").get("cities")).get(code));
            if (city.isEmpty()) {
                throw error("3001", "暂无该城市天气");
            }
            LocalDate day;
            try {
                day = LocalDate.parse(call.str("date").substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE);
            } catch (RuntimeException e) {
                day = LocalDate.now();
            }
            List<Object> forecast = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                forecast.add(weatherDay(code, city, day.plusDays(i)));
            }
            Map<String, Object> today = obj(forecast.get(0));
            return map("city", city.get("city"), "cityCode", code, "updateTime", Gateway.now(),
                    "weather", today.get("weather"), "temp", today.get("tempLow") + "~" + today.get("tempHigh") + "℃",
                    "forecast", forecast);
        });
    }
}
