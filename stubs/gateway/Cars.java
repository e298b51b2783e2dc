package gateway;

import static gateway.Gw2Commands.error;
import static gateway.Gw2Commands.list;
import static gateway.Gw2Commands.map;
import static gateway.Gw2Commands.obj;
import static gateway.Gw2Commands.reg;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own gateway server (which can't be had): the cars of each account
 * (gateway.md §2.B, §5.1, §5.2) with their validity, their violations (per plate, from
 * violations.json), outlines, restrictions by city, date and plate tail (restrictions.json), the
 * car conditions, brands and models (cars.json), licence score records, bound driving licences and
 * the licences' pictures and review states (§5.4 licence.*). In memory.
 */
final class Cars {
    static final Pattern PLATE = Pattern.compile("^[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}$");
    private static final Pattern LICENCE_NO = Pattern.compile("^(\\d{15}|\\d{17}[0-9X])$");
    private static final Pattern ARCHIVE_NO = Pattern.compile("^\\d{12}$");
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final List<String> VIOLATION_KEYS = Arrays.asList("violationId", "time", "location", "reason",
            "fine", "degree", "poundage", "status", "canAgent", "cityName", "code");

    static final class Car {
        final String carId = Gw2Commands.newId();
        final String accountId;
        final String addTime = Gateway.now();
        String updateTime = addTime;
        String carNumber = "", carType = "", carCode = "", engineNumber = "", ownerPhone = "", remark = "",
                noticeFlag = "", phoneNumber = "", channel = "", carModelId = "";
        String firstImg = "", secondImg = "", certificateStatus = "0";
        boolean correct;

        Car(String accountId) {
            this.accountId = accountId;
        }
    }

    private static final Map<String, Car> CARS = new LinkedHashMap<>();
    /** Violations by plate (as the data file gives them, plus status) and by id. */
    private static final Map<String, List<Map<String, String>>> PLATES = new LinkedHashMap<>();
    private static final Map<String, Map<String, String>> VIOLATIONS = new LinkedHashMap<>();
    /** Licence score records and bound driving licences, each with its accountId. */
    private static final Map<String, Map<String, String>> SCORES = new LinkedHashMap<>();
    private static final List<Map<String, String>> LICENCES = new ArrayList<>();

    private Cars() {
    }

    static List<Car> of(String accountId) {
        List<Car> out = new ArrayList<>();
        for (Car c : CARS.values()) {
            if (c.accountId.equals(accountId)) {
                out.add(c);
            }
        }
        return out;
    }

    /** The account's car, by id or by plate (carNumber null: by id only). */
    static Car own(Account a, String carId, String carNumber) throws GatewayException {
        for (Car c : of(a.accountId)) {
            if (c.carId.equals(carId) || c.carNumber.equals(carNumber)) {
                return c;
            }
        }
        throw error("3001", "车辆不存在");
    }

    static boolean hasScore(String accountId) {
        for (Map<String, String> s : SCORES.values()) {
            if (s.get("accountId").equals(accountId)) {
                return true;
            }
        }
        return false;
    }

    /** The violations of a plate, taken from violations.json the first time the plate is seen. */
    static List<Map<String, String>> violations(String plate) {
        List<Map<String, String>> vs = PLATES.get(plate);
        if (vs == null) {
            vs = new ArrayList<>();
            List<Map<String, Object>> data = list(obj(Gateway.loadData("violations.json").get("plates")).get(plate));
            for (int i = 0; i < data.size(); i++) {
                Map<String, String> v = new LinkedHashMap<>();
                data.get(i).forEach((k, x) -> v.put(k, Call.text(x)));
                v.putIfAbsent("violationId", "V" + Gateway.md5Hex(plate + "#" + i).substring(0, 12));
                v.putIfAbsent("status", "1");
                v.putIfAbsent("poundage", "0");
                v.putIfAbsent("canAgent", "1");
                v.put("plate", plate);
                vs.add(v);
                VIOLATIONS.put(v.get("violationId"), v);
            }
            PLATES.put(plate, vs);
        }
        return vs;
    }

    /** The violations of a valid car (an invalid one can't be queried). */
    static List<Map<String, String>> violations(Car c) {
        return c.correct ? violations(c.carNumber) : new ArrayList<>();
    }

    static Map<String, String> violation(String id) {
        return VIOLATIONS.get(id);
    }

    /** Every violation looked up so far. */
    static List<Map<String, String>> allViolations() {
        return new ArrayList<>(VIOLATIONS.values());
    }

    static Map<String, Object> violationOut(Map<String, String> v) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : VIOLATION_KEYS) {
            m.put(k, v.getOrDefault(k, ""));
        }
        return m;
    }

    /** The city rule of a plate: a 2-character prefix beats a 1-character one; null when none. */
    private static Map<String, Object> cityOf(String plate) {
        Map<String, Object> one = null;
        for (Map<String, Object> p : list(Gateway.loadData("cars.json").get("carConditions"))) {
            for (Map<String, Object> city : list(p.get("Cities"))) {
                String prefix = Call.text(city.get("CarNumberPrefix"));
                if (prefix.length() == 2 && plate.startsWith(prefix)) {
                    return city;
                }
                if (prefix.length() == 1 && plate.startsWith(prefix) && one == null) {
                    one = city;
                }
            }
        }
        return one;
    }

    /** §6: a known plate, and the frame/engine numbers as long as the plate's city asks. */
    private static boolean correct(Car c) {
        Map<String, Object> city = cityOf(c.carNumber);
        return PLATE.matcher(c.carNumber).matches() && city != null
                && enough(c.carCode, Gw2Commands.toInt(Call.text(city.get("CarCodeLen")), 99), 17)
                && enough(c.engineNumber, Gw2Commands.toInt(Call.text(city.get("CarEngineLen")), 99), 4);
    }

    /** 0 = not needed, 99 = the whole number (full chars), n = the last n characters. */
    private static boolean enough(String value, int len, int full) {
        return len == 0 || value.length() >= (len == 99 ? full : len);
    }

    /** The model of an id from cars.json, in the carModel form; null when unknown. */
    static Map<String, Object> model(String modelId, Call call) {
        for (Map<String, Object> b : list(Gateway.loadData("cars.json").get("brands"))) {
            for (Map<String, Object> s : list(b.get("series"))) {
                for (Map<String, Object> m : list(s.get("models"))) {
                    if (!modelId.isEmpty() && modelId.equals(Call.text(m.get("modelId")))) {
                        return modelOut(b, s, m, call);
                    }
                }
            }
        }
        return null;
    }

    private static Map<String, Object> modelOut(Map<String, Object> b, Map<String, Object> s, Map<String, Object> m,
                                                Call call) {
        return Gateway.withBase(map("modelId", m.get("modelId"), "brand", b.get("brand"), "brandCode", b.get("brandCode"),
                "brandType", s.get("brandType"), "brandTypeCode", s.get("brandTypeCode"), "model", m.get("model"),
                "modelCode", m.get("modelCode"), "productID", m.get("productID"), "imgUrl", m.get("imgUrl"),
                "updateTime", m.get("updateTime"), "field1", m.get("field1"), "logoUrl", b.get("logoUrl")), call.serverUrl);
    }

    static Map<String, Object> record(Car c, Call call) {
        Map<String, Object> m = map("carId", c.carId, "carNumber", c.carNumber, "carType", c.carType,
                "carCode", c.carCode, "engineNumber", c.engineNumber, "remark", c.remark, "ownerPhone", c.ownerPhone,
                "updateTime", c.updateTime, "addTime", c.addTime, "vehicleLicenseFirstImgURL", c.firstImg,
                "vehicleLicenseSecondImgURL", c.secondImg, "noticeFlag", c.noticeFlag, "phoneNumber", c.phoneNumber,
                "isCorrect", c.correct ? "1" : "0", "certificateStatus", c.certificateStatus, "channel", c.channel);
        Map<String, Object> model = model(c.carModelId, call);
        if (model != null) {
            m.put("carModel", model);
        }
        return m;
    }

    /** Takes the car fields of an add or update; rejects a malformed plate, a taken one or an unknown model. */
    private static void fill(Car c, Call call) throws GatewayException {
        String plate = call.str("carNumber").trim().toUpperCase();
        if (!PLATE.matcher(plate).matches()) {
            throw error("2001", "请输入正确的车牌号");
        }
        for (Car o : of(c.accountId)) {
            if (o != c && o.carNumber.equals(plate)) {
                throw error("3002", "该车辆已添加");
            }
        }
        String modelId = call.str("carModelId");
        if (!modelId.isEmpty() && model(modelId, call) == null) {
            throw error("2001", "车型不存在");
        }
        if ("1".equals(call.str("noticeFlag")) && !PHONE.matcher(call.str("phoneNumber")).matches()) {
            throw error("2001", "请输入正确的手机号码");
        }
        c.carNumber = plate;
        c.carType = call.str("carType");
        c.carCode = call.str("carCode").trim().toUpperCase();
        c.engineNumber = call.str("engineNumber").trim().toUpperCase();
        c.ownerPhone = call.str("ownerPhone");
        c.remark = call.str("remark");
        c.noticeFlag = call.str("noticeFlag");
        c.phoneNumber = call.str("phoneNumber");
        c.channel = call.str("channel");
        c.carModelId = modelId;
        c.correct = correct(c);
        c.updateTime = Gateway.now();
    }

    private static int unhandled(Car c) {
        int n = 0;
        for (Map<String, String> v : violations(c)) {
            n += "1".equals(v.get("status")) ? 1 : 0;
        }
        return n;
    }

    /** B10: what the car card shows of the car's unhandled violations. */
    private static Map<String, Object> outline(Car c, Call call) {
        int degree = 0;
        double fine = 0;
        List<Object> ids = new ArrayList<>();
        for (Map<String, String> v : violations(c)) {
            if ("1".equals(v.get("status"))) {
                degree += Gw2Commands.toInt(v.get("degree"), 0);
                fine += Gw2Commands.toDouble(v.get("fine"), 0);
                ids.add(v.get("violationId"));
            }
        }
        String fines = String.valueOf(Math.round(fine));
        boolean any = !ids.isEmpty();
        return map("carId", c.carId, "totalDegree", degree, "totalFine", fines, "waitHandleCount", ids.size(),
                "waitHandleIds", ids, "outlineTitle", c.correct ? "待处理违章" : "车辆信息不完整", "outlineCount", ids.size(),
                "outlineInfo", any ? "扣<font color=#ff8707>" + degree + "</font>分  罚款<font color=#ff8707>" + fines
                        + "</font>元" : c.correct ? "暂无待处理违章" : "请补全车架号、发动机号后查询",
                "btnLText", any ? "去处理" : "", "btnLActionUrl",
                any ? Gw2Commands.setting("h5IndexViolationsHandle", call) + c.carId : "", "btnLIcon", "",
                "btnRText", c.correct ? "违章详情" : "修改车辆", "btnRActionUrl",
                Gw2Commands.setting(c.correct ? "h5IndexViolationList" : "h5IndexEditCar", call) + c.carId, "btnRIcon", "");
    }

    /** "yyyy-MM-dd#0|..." for today and the next 6 days by the city's rule (null rule: never). */
    private static String limitTail(Map<String, Object> rule, String plate) {
        char last = plate.charAt(plate.length() - 1);
        String tail = Character.isDigit(last) ? String.valueOf(last) : "0";
        StringBuilder sb = new StringBuilder();
        for (int d = 0; d < 7; d++) {
            LocalDate day = LocalDate.now().plusDays(d);
            boolean limited = false;
            if (rule != null && !list(rule.get("freeDates")).contains(day.toString())) {
                for (Map<String, Object> p : list(rule.get("periods"))) {
                    if (day.toString().compareTo(Call.text(p.get("from"))) >= 0
                            && day.toString().compareTo(Call.text(p.get("to"))) <= 0) {
                        String tails = Call.text(obj(p.get("weekdays")).get(String.valueOf(day.getDayOfWeek().getValue())));
                        limited = Arrays.asList(tails.split(",")).contains(tail);
                    }
                }
            }
            sb.append(d == 0 ? "" : "|").append(day).append(limited ? "#1" : "#0");
        }
        return sb.toString();
    }

    /** The score left on a licence: 12 less the degrees of the violations of the cars it is bound to. */
    private static int score(String accountId, String licenceNo) {
        int score = 12;
        for (Map<String, String> l : LICENCES) {
            if (l.get("accountId").equals(accountId) && l.get("drivingLicenseNo").equals(licenceNo)) {
                Car c = CARS.get(l.get("carId"));
                for (Map<String, String> v : c == null ? new ArrayList<Map<String, String>>() : violations(c)) {
                    score -= Gw2Commands.toInt(v.get("degree"), 0);
                }
            }
        }
        return Math.max(score, 0);
    }

    /** A bound driving licence of the account, by licence number, or its latest for any other key. */
    static Map<String, String> licence(String accountId, String key) {
        Map<String, String> latest = null;
        for (Map<String, String> l : LICENCES) {
            if (l.get("accountId").equals(accountId)) {
                if (l.get("drivingLicenseNo").equals(key)) {
                    return l;
                }
                latest = l;
            }
        }
        return latest;
    }

    /** The picture of a car's vehicle licence: its stored URL, else the account's latest non-avatar upload. */
    private static String licencePicture(Car c) {
        String url = c.firstImg;
        if (url.isEmpty()) {
            for (Map<String, String> u : Uploads.of(c.accountId)) {
                url = "01".equals(u.get("pictureType")) ? url : u.get("url");
            }
        }
        byte[] b = url.isEmpty() ? null : Uploads.bytes(url);
        return b == null ? "" : java.util.Base64.getEncoder().encodeToString(b);
    }

    static void register() {
        reg("appgw.service.car.addCar", call -> {
            Account a = call.requireAccount();
            Car c = new Car(a.accountId);
            fill(c, call);
            CARS.put(c.carId, c);
            List<Object> vs = new ArrayList<>();
            for (Map<String, String> v : violations(c)) {
                vs.add(violationOut(v));
            }
            int open = unhandled(c);
            Messages.add(a.accountId, "car", "1", c.carId, "车辆添加成功", c.carNumber + (c.correct
                    ? open > 0 ? "查到" + open + "条待处理违章" : "暂无待处理违章" : "信息不完整，补全后可查询违章"), "1", "");
            Points.award(a, "taskAddCar");
            return map("carId", c.carId, "updateTime", c.updateTime, "isCorrect", c.correct ? "1" : "0",
                    "violationList", vs);
        });
        reg("appgw.service.car.updateCarInfo", call -> {
            Car c = own(call.requireAccount(), call.str("carId"), null);
            fill(c, call);
            return map("carId", c.carId, "isCorrect", c.correct ? "1" : "0", "updateTime", c.updateTime);
        });
        reg("appgw.service.car.queryCarInfoList", call -> {
            List<Object> cars = new ArrayList<>();
            for (Car c : of(call.requireAccount().accountId)) {
                cars.add(record(c, call));
            }
            return map("carList", cars);
        });
        reg("appgw.service.car.queryCarsViolationOutline", call -> {
            Account a = call.requireAccount();
            List<?> ids = call.params.get("carIds") instanceof List ? (List<?>) call.params.get("carIds") : null;
            List<Object> out = new ArrayList<>();
            for (Car c : of(a.accountId)) {
                if (ids == null || ids.isEmpty() || ids.contains(c.carId)) {
                    out.add(outline(c, call));
                }
            }
            return map("outlineList", out);
        });
        reg("appgw.service.car.queryCarLimitInfo", call -> {
            Account a = call.requireAccount();
            String city = call.str("cityName").isEmpty() ? call.env("cityName") : call.str("cityName");
            Map<String, Object> rule = obj(obj(Gateway.loadData("restrictions.json").get("cities")).get(city));
            List<Object> cars = new ArrayList<>();
            for (Car c : of(a.accountId)) {
                cars.add(map("carNumber", c.carNumber, "limitTail", limitTail(rule.isEmpty() ? null : rule, c.carNumber)));
            }
            List<Object> content = new ArrayList<>(list(rule.get("limitContent")));
            if (content.isEmpty()) {
                content.add(map("title", "限行规定", "content", city + "暂无尾号限行"));
            }
            return map("city", city, "carList", cars, "limitContent", content);
        });
        reg("appgw.service.car.queryCarConditionList", call -> {
            Map<String, Object> d = Gateway.loadData("cars.json");
            String stamp = Call.text(d.get("updateTime"));
            boolean flag = Gw2Commands.newer(stamp, call.str("updateTime"));
            Map<String, Object> r = map("updateFlag", flag ? "1" : "0", "updateTime", stamp);
            if (flag) {
                r.put("carConditions", d.get("carConditions"));
            }
            return r;
        });
        reg("appgw.service.car.queryCarBrandInfoList", call -> {
            String stamp = "";
            Map<String, List<Object>> groups = new java.util.TreeMap<>(); // the letter groups in A-Z order
            for (Map<String, Object> b : list(Gateway.loadData("cars.json").get("brands"))) {
                String t = Call.text(b.get("updateTime"));
                stamp = t.compareTo(stamp) > 0 ? t : stamp;
                groups.computeIfAbsent(Call.text(b.get("sortLetter")), k -> new ArrayList<>()).add(Gateway.withBase(
                        map("brandId", b.get("brandId"), "brand", b.get("brand"), "brandCode", b.get("brandCode"),
                                "sortLetter", b.get("sortLetter"), "logoUrl", b.get("logoUrl"), "updateTime", t,
                                "isHot", b.get("isHot")), call.serverUrl));
            }
            boolean flag = Gw2Commands.newer(stamp, call.str("updateTime"));
            Map<String, Object> r = map("updateFlag", flag ? "1" : "0", "updateTime", stamp);
            if (flag) {
                List<Object> out = new ArrayList<>();
                groups.forEach((letter, brands) -> out.add(map("sortLetter", letter, "brandList", brands)));
                r.put("carBrands", out);
            }
            return r;
        });
        reg("appgw.service.car.queryCarModelList", call -> {
            for (Map<String, Object> b : list(Gateway.loadData("cars.json").get("brands"))) {
                if (!Call.text(b.get("brandId")).equals(call.str("brandId"))) {
                    continue;
                }
                String stamp = "";
                List<Object> groups = new ArrayList<>();
                for (Map<String, Object> s : list(b.get("series"))) {
                    List<Object> models = new ArrayList<>();
                    for (Map<String, Object> m : list(s.get("models"))) {
                        models.add(modelOut(b, s, m, call));
                        stamp = Call.text(m.get("updateTime")).compareTo(stamp) > 0 ? Call.text(m.get("updateTime")) : stamp;
                    }
                    groups.add(map("brandCode", b.get("brandCode"), "brandType", s.get("brandType"),
                            "brandTypeCode", s.get("brandTypeCode"), "modelList", models));
                }
                boolean flag = Gw2Commands.newer(stamp, call.str("updateTime"));
                Map<String, Object> r = map("updateFlag", flag ? "1" : "0", "updateTime", stamp);
                if (flag) {
                    r.put("carModels", groups);
                }
                return r;
            }
            throw error("3001", "品牌不存在");
        });
        reg("appgw.service.car.updateXingshizhengUrl", call -> {
            Car c = own(call.requireAccount(), call.str("carId"), null);
            c.firstImg = call.str("vehicleLicenseFirstImgURL");
            c.secondImg = call.str("vehicleLicenseSecondImgURL");
            if (c.firstImg.isEmpty()) {
                throw error("2001", "请上传行驶证照片");
            }
            c.certificateStatus = "1";
            c.updateTime = Gateway.now();
            return map("carId", c.carId, "certificateStatus", c.certificateStatus);
        });
        reg("appgw.service.car.deleteXingshizheng", call -> {
            Car c = own(call.requireAccount(), call.str("carId"), null);
            c.firstImg = "";
            c.secondImg = "";
            c.certificateStatus = "0";
            c.updateTime = Gateway.now();
            return map("carId", c.carId);
        });
        reg("appgw.service.car.getCarRequirement", call -> {
            Account a = call.requireAccount();
            Car c = own(a, call.str("carId"), null);
            boolean open = Orders.hasOpenViolationOrder(c.carId);
            boolean noCert = "0".equals(c.certificateStatus) || "3".equals(c.certificateStatus);
            Map<String, String> l = licence(a.accountId, "");
            List<Object> req = new ArrayList<>();
            req.add(map("type", "xingshizheng", "name", "行驶证", "need", open && noCert ? "1" : "0"));
            req.add(map("type", "jiashizheng", "name", "驾驶证", "need", open && l == null ? "1" : "0"));
            return map("requirementList", req);
        });
        reg("appgw.service.car.queryLicenseScore", call -> {
            Account a = call.requireAccount();
            String no = call.str("drivingLicenseNo").trim().toUpperCase();
            if (!LICENCE_NO.matcher(no).matches() || !ARCHIVE_NO.matcher(call.str("archiveNo").trim()).matches()) {
                throw error("2001", "驾驶证号或档案编号有误");
            }
            Map<String, String> s = null;
            for (Map<String, String> x : SCORES.values()) {
                s = x.get("accountId").equals(a.accountId) && x.get("drivingLicenseNo").equals(no) ? x : s;
            }
            if (s == null) {
                s = new LinkedHashMap<>();
                s.put("id", Gw2Commands.newId());
                s.put("accountId", a.accountId);
                s.put("drivingLicenseNo", no);
                SCORES.put(s.get("id"), s);
            }
            s.put("archiveNo", call.str("archiveNo").trim());
            s.put("score", String.valueOf(score(a.accountId, no)));
            s.put("queryTime", Gateway.now());
            Points.award(a, "taskDrivingLicenseQueryScore");
            return map("id", s.get("id"), "drivingLicenseNo", no, "score", s.get("score"));
        });
        reg("appgw.service.car.deleteLicenseScore", call -> {
            Account a = call.requireAccount();
            Map<String, String> s = SCORES.get(call.str("id"));
            if (s == null || !s.get("accountId").equals(a.accountId)) {
                throw error("3001", "查分记录不存在");
            }
            SCORES.remove(call.str("id"));
            return map();
        });
        reg("appgw.service.licence.bind", call -> {
            Account a = call.requireAccount();
            Car c = own(a, call.str("carId"), call.str("carNumber"));
            String no = call.str("drivingLicenseNo").trim().toUpperCase();
            if (!LICENCE_NO.matcher(no).matches() || !ARCHIVE_NO.matcher(call.str("archiveNo").trim()).matches()) {
                throw error("2001", "驾驶证号或档案编号有误");
            }
            if (!PHONE.matcher(call.str("phoneNumber")).matches()) {
                throw error("2001", "请输入正确的手机号码");
            }
            LICENCES.removeIf(l -> l.get("accountId").equals(a.accountId) && l.get("carId").equals(c.carId));
            Map<String, String> l = new LinkedHashMap<>();
            l.put("accountId", a.accountId);
            l.put("carId", c.carId);
            l.put("carNumber", c.carNumber);
            l.put("drivingLicenseNo", no);
            l.put("archiveNo", call.str("archiveNo").trim());
            l.put("phoneNumber", call.str("phoneNumber"));
            l.put("status", "2");
            l.put("bindTime", Gateway.now());
            LICENCES.add(l);
            return map("status", l.get("status"));
        });
        reg("appgw.service.licence.get", call -> {
            Account a = call.requireAccount();
            if ("DRIVING_LICENSE".equals(call.str("licenceType"))) {
                Car c = own(a, call.str("carId"), call.str("carNumber"));
                String image = licencePicture(c);
                String status = image.isEmpty() || !"0".equals(c.certificateStatus) ? c.certificateStatus : "1";
                return map("imageData", image, "status", status);
            }
            Map<String, String> l = licence(a.accountId, call.str("key"));
            if (l == null) {
                throw error("3001", "未找到驾驶证");
            }
            return map("imageData", "", "status", l.get("status"), "drivingLicenseNo", l.get("drivingLicenseNo"));
        });
    }
}
