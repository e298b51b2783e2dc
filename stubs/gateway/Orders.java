package gateway;

import static gateway.Gw2Commands.error;
import static gateway.Gw2Commands.list;
import static gateway.Gw2Commands.map;
import static gateway.Gw2Commands.money;
import static gateway.Gw2Commands.obj;
import static gateway.Gw2Commands.reg;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own gateway server (which can't be had): orders and payments
 * (gateway.md §2.G, §5.3, §5.4). h5Order.getH5PaySign creates an order (violations of the
 * account's cars, or an H5 order with its amount), less a coupon, and signs it for the chosen pay
 * type. An order stays unpaid until a pay call succeeds here (wallet, zero amount, BoCom card with
 * its SMS code) or the billing service reports it paid (notifyPaid; the billing stand-ins never
 * do on their own). Paid: its violations are "handling", its coupon is used, a message is sent.
 * Also coupons (orders.json templates, issued to each account), wallet balances, BoCom cards and
 * their SMS-coded transactions, and the H5 order service (relay and pictures). In memory.
 */
public final class Orders {
    private static final List<String> PAY_TYPES = Arrays.asList("1", "2", "3", "4", "5", "6", "7");
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final BigDecimal ZERO = new BigDecimal("0.00");

    static final class Order {
        final String orderId = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + Gateway.digits(4);
        final String accountId;
        final String createTime = Gateway.now();
        String modifyTime = createTime, orderType = "", title = "", url = "", exOrderId = "", extension = "",
                content = "", status = "0", payType = "", owner = "", ownerPhone = "", carId = "", couponId = "";
        List<String> violationIds = new ArrayList<>();
        BigDecimal amount = ZERO, couponAmt = ZERO;

        Order(String accountId) {
            this.accountId = accountId;
        }

        BigDecimal pay() {
            return amount.subtract(couponAmt).max(ZERO);
        }
    }

    private static final Map<String, Order> ORDERS = new LinkedHashMap<>();
    /** Per account: id, title, amount, minFee, expireTime, used ("1"). */
    private static final Map<String, List<Map<String, String>>> COUPONS = new HashMap<>();
    private static final Map<String, BigDecimal> WALLET = new HashMap<>();
    /** BoCom cards: cardId, accountId, cardNo, phone, name, idCardNo, expiryDate, signed. */
    private static final Map<String, Map<String, String>> CARDS = new LinkedHashMap<>();
    /** BoCom SMS-coded transactions by invoice no: cardId, orderId, verifyCodeIndex, phone, status. */
    private static final Map<String, Map<String, String>> TXNS = new LinkedHashMap<>();
    private static final Map<String, byte[]> PICTURES = new HashMap<>();

    private Orders() {
    }

    /**
     * The billing service's notice that an order was paid outside the gateway (Alipay, WeChat,
     * UnionPay, SwiftPass, with the pay type getH5PaySign signed it for). False when there is no
     * such unpaid order.
     */
    public static boolean notifyPaid(String orderId) {
        synchronized (Gw2Commands.class) {
            Order o = ORDERS.get(orderId);
            if (o == null || !"0".equals(o.status)) {
                return false;
            }
            paid(o, o.payType);
            return true;
        }
    }

    static boolean hasOpenViolationOrder(String carId) {
        for (Order o : ORDERS.values()) {
            if ("1".equals(o.orderType) && o.carId.equals(carId) && ("0".equals(o.status) || "1".equals(o.status))) {
                return true;
            }
        }
        return false;
    }

    static boolean hasPaid(String accountId, boolean violationOrder) {
        for (Order o : ORDERS.values()) {
            if (o.accountId.equals(accountId) && ("1".equals(o.status) || "2".equals(o.status))
                    && "1".equals(o.orderType) == violationOrder) {
                return true;
            }
        }
        return false;
    }

    private static Order own(Account a, String orderId) throws GatewayException {
        Order o = ORDERS.get(orderId);
        if (o == null || !o.accountId.equals(a.accountId)) {
            throw error("3001", "订单不存在");
        }
        return o;
    }

    private static Order unpaid(Account a, String orderId) throws GatewayException {
        Order o = own(a, orderId);
        if (!"0".equals(o.status)) {
            throw error("3002", "1".equals(o.status) || "2".equals(o.status) ? "订单已支付" : "订单已关闭");
        }
        return o;
    }

    private static void paid(Order o, String payType) {
        o.status = "1";
        o.payType = payType;
        o.modifyTime = Gateway.now();
        for (String id : o.violationIds) {
            Cars.violation(id).put("status", "2");
        }
        for (Map<String, String> c : coupons(o.accountId)) {
            if (c.get("id").equals(o.couponId)) {
                c.put("used", "1");
            }
        }
        Messages.add(o.accountId, "order", "1".equals(o.orderType) ? "2" : "8", o.orderId, "支付成功",
                o.title + "已支付" + o.pay() + "元，订单号" + o.orderId, "2", "1".equals(o.orderType) ? "" : o.url);
    }

    /** The account's coupons, issued from the orders.json templates on first use. */
    private static List<Map<String, String>> coupons(String accountId) {
        return COUPONS.computeIfAbsent(accountId, k -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, Object> t : list(Gateway.loadData("orders.json").get("coupons"))) {
                Map<String, String> c = new LinkedHashMap<>();
                c.put("id", Gw2Commands.newId());
                c.put("title", Call.text(t.get("title")));
                c.put("amount", Call.text(t.get("amount")));
                c.put("minFee", Call.text(t.get("minFee")));
                c.put("expireTime", Gateway.format(new java.util.Date(System.currentTimeMillis()
                        + Gw2Commands.toInt(Call.text(t.get("validDays")), 30) * 86400000L)));
                c.put("used", "0");
                out.add(c);
            }
            return out;
        });
    }

    /** A coupon of the account that is unused, unexpired and whose minimum the fee reaches; null when none. */
    private static Map<String, String> usableCoupon(String accountId, String id, BigDecimal fee) {
        for (Map<String, String> c : coupons(accountId)) {
            if ((id == null || c.get("id").equals(id)) && "0".equals(c.get("used"))
                    && c.get("expireTime").compareTo(Gateway.now()) > 0 && fee.compareTo(money(c.get("minFee"))) >= 0) {
                return c;
            }
        }
        return null;
    }

    private static BigDecimal wallet(String accountId) {
        return WALLET.computeIfAbsent(accountId, k -> money(Call.text(Gateway.loadData("orders.json").get("walletOpeningBalance"))));
    }

    private static List<String> ids(Object o) {
        List<String> out = new ArrayList<>();
        for (Object x : o instanceof List ? (List<?>) o : Arrays.asList(Call.text(o).split(","))) {
            if (!Call.text(x).trim().isEmpty()) {
                out.add(Call.text(x).trim());
            }
        }
        return out;
    }

    private static String first(Call call, String... keys) {
        for (String k : keys) {
            if (!call.str(k).isEmpty()) {
                return call.str(k);
            }
        }
        return "";
    }

    /** A new order from the H5 page's map: the account's unhandled violations, or an amount. */
    private static Order create(Account a, Call call) throws GatewayException {
        Order o = new Order(a.accountId);
        o.violationIds = ids(call.params.get("violationIds"));
        o.orderType = first(call, "orderType", "productType");
        o.orderType = o.orderType.isEmpty() ? o.violationIds.isEmpty() ? "2" : "1" : o.orderType;
        Map<String, Object> type = obj(obj(Gateway.loadData("orders.json").get("orderTypes")).get(o.orderType));
        o.title = first(call, "orderTitle", "title");
        o.title = o.title.isEmpty() ? Call.text(type.get("title")) : o.title;
        o.url = call.str("url");
        o.exOrderId = call.str("exOrderId");
        o.extension = call.str("extension");
        if (!o.violationIds.isEmpty()) {
            BigDecimal fine = ZERO, fee = ZERO;
            for (String id : o.violationIds) {
                Map<String, String> v = Cars.violation(id);
                Cars.Car car = v == null ? null : Cars.own(a, "", v.get("plate"));
                if (v == null || !o.carId.isEmpty() && !o.carId.equals(car.carId)) {
                    throw error("2001", "违章记录有误");
                }
                if (!"1".equals(v.get("status")) || !"1".equals(v.get("canAgent"))) {
                    throw error("3002", "违章" + v.get("reason") + "不能办理");
                }
                o.carId = car.carId;
                fine = fine.add(money(v.get("fine")));
                fee = fee.add(money(v.get("poundage")));
            }
            o.amount = fine.add(fee);
            o.content = "共" + o.violationIds.size() + "条违章，罚款" + fine + "元，服务费" + fee + "元";
        } else {
            BigDecimal amount = money(first(call, "orderAmount", "orderAmt", "payAmount", "amount"));
            if (amount == null || amount.signum() < 0) {
                throw error("2001", "订单金额有误");
            }
            o.amount = amount;
            o.content = first(call, "orderContent", "orderTitle", "title");
        }
        ORDERS.put(o.orderId, o);
        return o;
    }

    private static BigDecimal serviceFee(Order o) {
        BigDecimal fee = o.violationIds.isEmpty() ? o.amount : ZERO;
        for (String id : o.violationIds) {
            fee = fee.add(money(Cars.violation(id).get("poundage")));
        }
        return fee;
    }

    private static String md5Sign(Map<String, String> fields, String key) {
        StringBuilder sb = new StringBuilder();
        new TreeMap<>(fields).forEach((k, v) -> sb.append(k).append('=').append(v).append('&'));
        return Gateway.md5Hex(sb + "key=" + key);
    }

    /** The paySign the app reads for the pay type (pay.PayOrder). */
    private static Object paySign(Order o, String payType, Account a) {
        Map<String, Object> conf = Gateway.loadData("orders.json");
        String amt = o.pay().toPlainString();
        if ("2".equals(payType) || "6".equals(payType)) {
            Map<String, Object> ali = obj(conf.get("alipay"));
            String info = "partner=\"" + Call.text(ali.get("partner")) + "\"&seller_id=\"" + Call.text(ali.get("seller"))
                    + "\"&out_trade_no=\"" + o.orderId + "\"&subject=\"" + o.title + "\"&body=\"" + o.content
                    + "\"&total_fee=\"" + amt + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
                    + "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
            return info + "&sign=\"" + Gateway.md5Hex(info + Call.text(ali.get("key"))) + "\"&sign_type=\"MD5\"";
        }
        if ("3".equals(payType)) {
            Map<String, Object> wx = obj(conf.get("wxpay"));
            Map<String, String> m = new LinkedHashMap<>();
            m.put("partnerid", Call.text(wx.get("partnerId")));
            m.put("prepayid", "wx" + o.orderId);
            m.put("package", "Sign=WXPay");
            m.put("noncestr", Gw2Commands.newId());
            m.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            m.put("sign", md5Sign(m, Call.text(wx.get("key"))));
            return new LinkedHashMap<String, Object>(m);
        }
        if ("4".equals(payType)) {
            List<Object> cards = new ArrayList<>();
            for (Map<String, String> c : CARDS.values()) {
                if (c.get("accountId").equals(a.accountId) && "1".equals(c.get("signed"))) {
                    cards.add(map("cardId", c.get("cardId"), "cardNo", mask(c.get("cardNo")), "phone", c.get("phone")));
                }
            }
            return map("creditCardList", cards, "orderAmt", amt);
        }
        if ("1".equals(payType)) {
            return map("tn", Gateway.digits(21));
        }
        return map("orderAmt", amt);
    }

    private static String mask(String cardNo) {
        return cardNo.substring(0, 6) + "******" + cardNo.substring(cardNo.length() - 4);
    }

    /** An order as the order list reads it (§5.4). */
    private static Map<String, Object> out(Order o, Call call) {
        Cars.Car car = null;
        for (Cars.Car c : Cars.of(o.accountId)) {
            car = c.carId.equals(o.carId) ? c : car;
        }
        int degree = 0;
        List<Object> vs = new ArrayList<>();
        for (String id : o.violationIds) {
            Map<String, String> v = Cars.violation(id);
            degree += Gw2Commands.toInt(v.get("degree"), 0);
            vs.add(map("voilationId", id, "occurTime", v.get("time"), "reason", v.get("reason"), "fine", v.get("fine"),
                    "degree", v.get("degree"), "poundge", v.get("poundage"), "location", v.get("location"),
                    "other", v.get("cityName")));
        }
        boolean open = "1".equals(o.orderType) && ("0".equals(o.status) || "1".equals(o.status));
        Map<String, Object> type = obj(obj(Gateway.loadData("orders.json").get("orderTypes")).get(o.orderType));
        Map<String, Object> m = map("orderId", o.orderId, "orderType", o.orderType, "orderTime", o.createTime,
                "status", o.status, "needXingshizheng", open && car != null
                        && ("0".equals(car.certificateStatus) || "3".equals(car.certificateStatus)) ? "1" : "0",
                "needJiashizheng", open && degree > 0 && Cars.licence(o.accountId, "") == null ? "1" : "0",
                "orderAmt", o.pay(), "modifyTime", o.modifyTime, "orderIcon",
                Gateway.withBase(Call.text(type.get("icon")), call.serverUrl), "title", o.title, "payType", o.payType,
                "extension", o.extension, "orderContent", o.content, "violations", vs, "according", according(o, type));
        if (car != null) {
            m.put("car", map("carId", car.carId, "carNumber", car.carNumber, "engineNumber", car.engineNumber,
                    "carCode", car.carCode));
        }
        if (!o.couponId.isEmpty()) {
            m.put("coupon", map("couponId", o.couponId, "couponAmt", o.couponAmt));
        }
        return m;
    }

    /** The order detail page's groups of label/value rows: header, payment, then the content. */
    private static List<Object> according(Order o, Map<String, Object> type) {
        List<Object> groups = new ArrayList<>();
        groups.add(Arrays.asList(map("订单号:", o.orderId), map("订单类型:", type.get("title")),
                map("订单时间:", o.createTime)));
        groups.add(Arrays.asList(map("订单金额:", "￥" + o.amount), map("优惠券折扣:", "￥" + o.couponAmt),
                map("实付金额:", "￥" + o.pay())));
        if (!o.content.isEmpty()) {
            groups.add(Arrays.asList(map("订单内容:", o.content)));
        }
        return groups;
    }

    private static Map<String, String> card(Account a, String cardId) throws GatewayException {
        Map<String, String> c = CARDS.get(cardId);
        if (c == null || !c.get("accountId").equals(a.accountId)) {
            throw error("3001", "银行卡不存在");
        }
        return c;
    }

    /** A new SMS-coded BoCom transaction: {invioceNo, verifyCodeIndex}. */
    private static Map<String, Object> sendCode(Map<String, String> card, String orderId) {
        Map<String, String> t = new LinkedHashMap<>();
        t.put("invoiceNo", Gateway.digits(16));
        t.put("verifyCodeIndex", Gateway.digits(2));
        t.put("cardId", card.get("cardId"));
        t.put("orderId", orderId);
        t.put("phone", card.get("phone"));
        t.put("status", "pending");
        TXNS.put(t.get("invoiceNo"), t);
        SmsCodes.send(card.get("phone"), "bocom" + t.get("invoiceNo"));
        return map("invioceNo", t.get("invoiceNo"), "verifyCodeIndex", t.get("verifyCodeIndex"));
    }

    /** The pending transaction a sign/pay call names, its SMS code checked. */
    private static Map<String, String> checkCode(Call call, String orderId) throws GatewayException {
        Map<String, String> t = TXNS.get(call.str("invioceNo"));
        if (t == null || !"pending".equals(t.get("status")) || !t.get("cardId").equals(call.str("cardId"))
                || !t.get("orderId").equals(orderId) || !t.get("verifyCodeIndex").equals(call.str("verifyCodeIndex"))) {
            throw error("3002", "交易不存在或已结束，请重新获取验证码");
        }
        if (!SmsCodes.check(t.get("phone"), "bocom" + t.get("invoiceNo"), call.str("verifyCode"))) {
            throw error("2104", "验证码错误或已过期");
        }
        t.put("status", "done");
        return t;
    }

    static void register() {
        reg("appgw.service.h5Order.getH5PaySign", call -> {
            Account a = call.account();
            if (a == null) {
                throw error("4003", "登录已过期，请重新登录"); // 4001 means "already paid" here
            }
            String payType = call.str("payType");
            if (!PAY_TYPES.contains(payType)) {
                throw error("2001", "请选择支付方式");
            }
            Order o = ORDERS.get(call.str("orderId"));
            for (Order x : ORDERS.values()) {
                o = o == null && !call.str("exOrderId").isEmpty() && x.exOrderId.equals(call.str("exOrderId")) ? x : o;
            }
            if (o != null && !o.accountId.equals(a.accountId)) {
                throw error("3001", "订单不存在");
            }
            if (o != null && ("1".equals(o.status) || "2".equals(o.status))) {
                throw error("4001", "订单已支付");
            }
            o = o == null ? create(a, call) : unpaid(a, o.orderId);
            String couponId = ids(call.str("couponId").isEmpty() ? call.params.get("couponIds") : call.str("couponId"))
                    .stream().findFirst().orElse("");
            if (!couponId.isEmpty()) {
                Map<String, String> c = usableCoupon(a.accountId, couponId, serviceFee(o));
                if (c == null) {
                    throw error("3002", "优惠券不可用");
                }
                o.couponId = couponId;
                o.couponAmt = money(c.get("amount")).min(serviceFee(o));
            }
            o.payType = payType;
            o.modifyTime = Gateway.now();
            return map("orderId", o.orderId, "orderType", o.orderType, "payType", payType, "orderAmt", o.pay(),
                    "paySign", paySign(o, payType, a));
        });
        reg("appgw.service.pay.zeroPay", call -> {
            Order o = unpaid(call.requireAccount(), call.str("orderId"));
            if (o.pay().signum() != 0) {
                throw error("3002", "订单金额不为0，请选择其他支付方式");
            }
            paid(o, "5");
            return map("orderId", o.orderId);
        });
        reg("appgw.service.pay.useWallet", call -> {
            Account a = call.requireAccount();
            Order o = unpaid(a, call.str("orderId"));
            BigDecimal amt = money(call.str("orderAmt"));
            if (amt == null || amt.compareTo(o.pay()) != 0) {
                throw error("2001", "支付金额与订单不符");
            }
            if (wallet(a.accountId).compareTo(amt) < 0) {
                throw error("3002", "余额不足");
            }
            WALLET.put(a.accountId, wallet(a.accountId).subtract(amt));
            paid(o, "7");
            return map("orderId", o.orderId, "balance", WALLET.get(a.accountId));
        });
        reg("appgw.service.pay.getOuterPayStatus", call -> {
            Order o = own(call.requireAccount(), call.str("orderId"));
            boolean paid = "1".equals(o.status) || "2".equals(o.status);
            return map("orderId", o.orderId, "orderType", o.orderType, "payType", o.payType,
                    "payStatus", paid ? "1" : "0", "status", paid ? "SUCCESS" : "NOTPAY");
        });
        reg("appgw.service.pay.queryPayResult", call -> {
            Order o = own(call.requireAccount(), call.str("orderId"));
            if (!"1".equals(o.status) && !"2".equals(o.status)) {
                throw error("3002", "订单未支付");
            }
            return map("orderId", o.orderId, "payType", o.payType, "status", o.status);
        });
        reg("appgw.service.order.getOrders", call -> {
            Account a = call.requireAccount();
            List<Object> out = new ArrayList<>();
            for (Order o : ORDERS.values()) {
                if (o.accountId.equals(a.accountId)) {
                    out.add(0, out(o, call));
                }
            }
            return map("orders", out);
        });
        reg("appgw.service.order.update", call -> {
            Map<String, Object> in = obj(call.params.get("order"));
            String id = Call.text(in.get("orderId")).isEmpty() ? Call.text(in.get("id")) : Call.text(in.get("orderId"));
            Order o = own(call.requireAccount(), id);
            String phone = Call.text(in.get("ownerphone"));
            if (!phone.isEmpty() && !PHONE.matcher(phone).matches()) {
                throw error("2001", "请输入正确的手机号码");
            }
            o.owner = in.containsKey("owner") ? Call.text(in.get("owner")) : o.owner;
            o.ownerPhone = in.containsKey("ownerphone") ? phone : o.ownerPhone;
            o.modifyTime = Gateway.now();
            return map("orderId", o.orderId, "modifyTime", o.modifyTime);
        });
        reg("appgw.service.coupon.getCoupons", call -> {
            Account a = call.requireAccount();
            BigDecimal fee = ZERO;
            for (Map<String, Object> v : list(call.params.get("violations"))) {
                BigDecimal p = money(Call.text(v.get("poundage")));
                fee = fee.add(p == null ? ZERO : p);
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, String> c : coupons(a.accountId)) {
                if (usableCoupon(a.accountId, c.get("id"), fee) != null) {
                    out.add(map("id", c.get("id"), "amount", c.get("amount"), "title", c.get("title"),
                            "expireTime", c.get("expireTime")));
                }
            }
            return map("couponList", out);
        });
        reg("appgw.service.bocom.getSignCode", call -> {
            Account a = call.requireAccount();
            String no = call.str("cardNo").replace(" ", "");
            if (!no.matches("\\d{13,19}")) {
                throw error("2001", "请输入正确的信用卡号");
            }
            if (!call.str("expiryDate").matches("\\d{4}") || !call.str("cvv2").matches("\\d{3}")) {
                throw error("2001", "信用卡有效期或安全码有误");
            }
            if (call.str("name").isEmpty() || !call.str("idCardNo").matches("\\d{15}|\\d{17}[0-9Xx]")) {
                throw error("2001", "请输入正确的持卡人姓名和身份证号");
            }
            if (!PHONE.matcher(call.str("phone")).matches()) {
                throw error("2001", "请输入正确的手机号码");
            }
            if (!call.str("orderId").isEmpty()) {
                unpaid(a, call.str("orderId"));
            }
            Map<String, String> c = new LinkedHashMap<>();
            c.put("cardId", Gw2Commands.newId());
            c.put("accountId", a.accountId);
            c.put("cardNo", no);
            c.put("phone", call.str("phone"));
            c.put("name", call.str("name"));
            c.put("idCardNo", call.str("idCardNo"));
            c.put("expiryDate", call.str("expiryDate"));
            c.put("signed", "0");
            CARDS.put(c.get("cardId"), c);
            Map<String, Object> r = sendCode(c, call.str("orderId"));
            r.put("cardId", c.get("cardId"));
            return r;
        });
        reg("appgw.service.bocom.getPayCode", call -> {
            Account a = call.requireAccount();
            Map<String, String> c = card(a, call.str("cardId"));
            if (!"1".equals(c.get("signed"))) {
                throw error("3002", "该卡尚未签约");
            }
            return sendCode(c, unpaid(a, call.str("orderId")).orderId);
        });
        reg("appgw.service.bocom.sign", call -> {
            Map<String, String> c = card(call.requireAccount(), call.str("cardId"));
            checkCode(call, "");
            c.put("signed", "1");
            return map("cardId", c.get("cardId"));
        });
        Handler pay = call -> {
            Account a = call.requireAccount();
            Map<String, String> c = card(a, call.str("cardId"));
            boolean sign = call.command.endsWith("signAndPay");
            if (!sign && !"1".equals(c.get("signed"))) {
                throw error("3002", "该卡尚未签约");
            }
            Order o = unpaid(a, call.str("orderId"));
            checkCode(call, o.orderId);
            c.put("signed", "1");
            paid(o, "4");
            return map("orderId", o.orderId);
        };
        reg("appgw.service.bocom.signAndPay", pay);
        reg("appgw.service.bocom.pay", pay);
        reg("appgw.service.bocom.queryTransaction", call -> {
            Order o = own(call.requireAccount(), call.str("orderId"));
            if ("4".equals(o.payType) && ("1".equals(o.status) || "2".equals(o.status))) {
                return map("status", "success", "orderId", o.orderId);
            }
            String tip = "交易未完成";
            for (Map<String, String> t : TXNS.values()) {
                tip = t.get("orderId").equals(o.orderId) && "cancelled".equals(t.get("status")) ? "交易已撤销" : tip;
            }
            return map("status", "fail", "tip", tip);
        });
        reg("appgw.service.bocom.cancelTransaction", call -> {
            Order o = own(call.requireAccount(), call.str("orderId"));
            if ("1".equals(o.status) || "2".equals(o.status)) {
                throw error("3002", "交易已完成，无法撤销");
            }
            for (Map<String, String> t : TXNS.values()) {
                if (t.get("orderId").equals(o.orderId) && "pending".equals(t.get("status"))) {
                    t.put("status", "cancelled");
                }
            }
            return map("orderId", o.orderId);
        });
        reg("appgw.service.bocom.cancelSign", call -> {
            Map<String, String> c = card(call.requireAccount(), call.str("cardId"));
            CARDS.remove(c.get("cardId"));
            return map("cardId", c.get("cardId"));
        });
        reg("Order.Service.H5OrderService.commonH5Biz", call -> {
            Map<String, Object> in;
            try {
                in = Gateway.GSON.fromJson(call.str("data"), Gateway.MAP);
            } catch (RuntimeException e) {
                in = null;
            }
            String command = in == null ? "" : Call.text(in.containsKey("command") ? in.get("command") : in.get("method"));
            if (command.isEmpty() || command.endsWith("commonH5Biz")) {
                throw error("2001", "请求参数有误");
            }
            Map<String, Object> env = new LinkedHashMap<>(call.envelope);
            env.put("command", command.startsWith("appgw.") || command.startsWith("Order.") ? command : "appgw.service." + command);
            env.put("params", obj(in.get("params")));
            Map<String, Object> reply = Gateway.dispatch(env, call.serverUrl);
            if (!"1000".equals(reply.get("code"))) {
                throw error(Call.text(reply.get("code")), Call.text(reply.get("msg")));
            }
            return map("data", Gateway.GSON.toJson(reply.get("data")));
        });
        reg("Order.Service.H5OrderService.uploadPicture", call -> {
            Account a = call.requireAccount();
            byte[] b;
            try {
                b = Base64.getMimeDecoder().decode(call.str("dataBase64").replace(" ", ""));
            } catch (IllegalArgumentException e) {
                b = new byte[0];
            }
            if (b.length == 0) {
                throw error("2001", "图片数据有误");
            }
            String id = call.str("id").startsWith(a.accountId + "_") ? call.str("id") : a.accountId + "_" + Gw2Commands.newId();
            PICTURES.put(id, b);
            return map("id", id);
        });
    }
}
