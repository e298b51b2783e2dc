package gateway;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's own gateway server (which can't be had): the paths beside the gateway
 * commands — avatar/certificate upload (multipart, gateway.md §3.1), gallery image upload (§3.2),
 * the statistics upload (§3.8), the ad report URLs (§3.3), GET /files/NAME of stored uploads and
 * GET /icon/RRGGBB.png (a solid icon for the URLs the content hands out).
 */
public final class Uploads {
    private static final Map<String, byte[]> FILES = new HashMap<>();
    private static final List<Map<String, String>> UPLOADS = new ArrayList<>();

    private Uploads() {
    }

    /** The uploads of an account ("" for gallery uploads): id, accountId, pictureType, fileName, url, uploadTime. */
    public static synchronized List<Map<String, String>> of(String accountId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> u : UPLOADS) {
            if (u.get("accountId").equals(accountId)) {
                out.add(new LinkedHashMap<>(u));
            }
        }
        return out;
    }

    /** The bytes of a stored upload by its URL or file name, or null. */
    public static synchronized byte[] bytes(String urlOrName) {
        return FILES.get(urlOrName.substring(urlOrName.lastIndexOf('/') + 1));
    }

    private static synchronized String store(String accountId, String pictureType, String fileName, byte[] data,
                                             String ext, String serverUrl) {
        String id = Gateway.digits(12);
        String name = id + ext;
        FILES.put(name, data);
        Map<String, String> u = new LinkedHashMap<>();
        u.put("id", id);
        u.put("accountId", accountId);
        u.put("pictureType", pictureType);
        u.put("fileName", fileName);
        u.put("url", serverUrl + "/files/" + name);
        u.put("uploadTime", Gateway.now());
        UPLOADS.add(u);
        return u.get("url");
    }

    private static void json(HttpExchange ex, String code, String msg, Map<String, Object> data) throws Exception {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("msg", msg);
        r.put("data", data);
        Gateway.send(ex, 200, "text/plain; charset=utf-8", Gateway.GSON.toJson(r).getBytes(StandardCharsets.UTF_8), false);
    }

    static void registerAll() {
        Gateway.route("/appmsg/appUploadPicture", Uploads::picture);
        Gateway.route("/gallery/upload", Uploads::gallery);
        Gateway.route("/statistics.gdo", Uploads::statistics);
        Gateway.route("/adrpt", (ex, body, url) -> {
            Map<String, Object> row = new LinkedHashMap<>();
            String q = ex.getRequestURI().getQuery();
            for (String kv : (q == null ? "" : q).split("&")) {
                String[] p = kv.split("=", 2);
                if (p.length == 2) {
                    row.put(p[0], p[1]);
                }
            }
            row.put("userAgent", ex.getRequestHeaders().getFirst("User-Agent"));
            Records.add("adReport", row);
            Gateway.send(ex, 200, "text/plain", new byte[0], false);
        });
        synchronized (Uploads.class) { // the release package content.json's newVersion names (made up)
            FILES.put("app-release.apk", "PK made-up release package".getBytes(StandardCharsets.UTF_8));
        }
        Gateway.route("/files/", (ex, body, url) -> {
            byte[] b = bytes(ex.getRequestURI().getPath());
            String path = ex.getRequestURI().getPath();
            Gateway.send(ex, b == null ? 404 : 200, path.endsWith(".jpg") ? "image/jpeg"
                    : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png",
                    b == null ? new byte[0] : b, false);
        });
        Gateway.route("/icon/", (ex, body, url) -> {
            Matcher m = Pattern.compile("/icon/([0-9a-fA-F]{6})\\.png$").matcher(ex.getRequestURI().getPath());
            if (!m.find()) {
                Gateway.send(ex, 404, "text/plain", new byte[0], false);
                return;
            }
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            int rgb = Integer.parseInt(m.group(1), 16);
            for (int y = 0; y < 48; y++) {
                for (int x = 0; x < 48; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            Gateway.send(ex, 200, "image/png", out.toByteArray(), false);
        });
    }

    /** §3.1: multipart fields accountId, pictureType, token and the file part "pictureName". */
    private static void picture(HttpExchange ex, byte[] body, String serverUrl) throws Exception {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String boundary = type.contains("boundary=") ? type.substring(type.indexOf("boundary=") + 9).trim() : "";
        String all = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        byte[] file = null;
        for (String part : all.split(Pattern.quote("\r\n--" + boundary), -1)) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || name.start() > head) {
                continue;
            }
            String value = part.substring(head + 4);
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
            if (fn.find()) {
                fileName = new String(fn.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        Account a = Accounts.get().byToken(fields.get("token"));
        if (a == null || !a.accountId.equals(fields.get("accountId"))) {
            json(ex, "4001", "登录已过期，请重新登录", new LinkedHashMap<>());
            return;
        }
        if (file == null || file.length == 0) {
            json(ex, "2001", "未收到图片，请重新选择", new LinkedHashMap<>());
            return;
        }
        String url = store(a.accountId, String.valueOf(fields.getOrDefault("pictureType", "")), fileName, file,
                fileName.toLowerCase().endsWith(".jpg") ? ".jpg" : ".png", serverUrl);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("imageUrl", url);
        json(ex, "1000", "", d);
    }

    /** §3.2: {"key": picUserName, "content": AES(picPwd, "<req_data> ...<ImageInfo>{json}</ImageInfo>...")}. */
    private static void gallery(HttpExchange ex, byte[] body, String serverUrl) throws Exception {
        Call settings = new Call("", new HashMap<>(), new HashMap<>(), serverUrl);
        Map<String, Object> req = Gateway.GSON.fromJson(new String(body, StandardCharsets.UTF_8), Gateway.MAP);
        if (req == null || !ContentCommands.setting("picUserName", settings).equals(req.get("key"))) {
            json(ex, "2001", "图片服务账号错误", new LinkedHashMap<>());
            return;
        }
        String text = Gateway.decrypt(ContentCommands.setting("picPwd", settings), Call.text(req.get("content")));
        Matcher m = Pattern.compile("<ImageInfo>(.*)</ImageInfo>(.*)</req_data>", Pattern.DOTALL)
                .matcher(text == null ? "" : text);
        if (!m.find() || !text.contains("<apiid>Gallery.Service.ImagesService.upload</apiid>")) {
            json(ex, "2001", "图片数据错误", new LinkedHashMap<>());
            return;
        }
        Map<String, Object> info = Gateway.GSON.fromJson(m.group(1), Gateway.MAP);
        byte[] image;
        try {
            image = Base64.getDecoder().decode(Call.text(info.get("image_content")).replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) {
            json(ex, "2001", "图片数据错误", new LinkedHashMap<>());
            return;
        }
        String format = Call.text(info.get("image_format"));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("url", store("", m.group(2).trim(), "", image, "." + (format.isEmpty() ? "jpg" : format), serverUrl));
        json(ex, "1000", "", d);
    }

    /** §3.8: {"energyData": "{command, cmdVersion, params:{userBehaviorList:[...]}}"}; each behaviour is recorded. */
    @SuppressWarnings("unchecked")
    private static void statistics(HttpExchange ex, byte[] body, String serverUrl) throws Exception {
        Map<String, Object> req = Gateway.GSON.fromJson(new String(body, StandardCharsets.UTF_8), Gateway.MAP);
        Map<String, Object> cmd = req == null || !(req.get("energyData") instanceof String) ? null
                : Gateway.GSON.fromJson((String) req.get("energyData"), Gateway.MAP);
        Object params = cmd == null ? null : cmd.get("params");
        Object list = params instanceof Map ? ((Map<String, Object>) params).get("userBehaviorList") : null;
        if (!"analysis.userBehavior.product.recordUserBehavior".equals(cmd == null ? null : cmd.get("command"))
                || !(list instanceof List)) {
            Gateway.send(ex, 400, "text/plain", "bad statistics body".getBytes(StandardCharsets.UTF_8), false);
            return;
        }
        for (Object b : (List<Object>) list) {
            Records.add("behavior", b instanceof Map ? (Map<String, Object>) b : Map.of("value", b));
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("count", String.valueOf(((List<Object>) list).size()));
        json(ex, "1000", "", d);
    }
}
