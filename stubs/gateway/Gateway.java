package gateway;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's own gateway server (which can't be had). Serves on loopback:
 * POST .../appservice.gdo and .../protocol/protocol.gdo (gzip + AES envelope, MD5 trailer, key
 * versions, gateway.md §1), POST .../statistics.gdo (plain JSON behaviours), the picture uploads
 * (§3.1, §3.2), GET /files/* (stored uploads), GET /icon/RRGGBB.png and GET /adrpt (ad reports).
 * Start: java -cp ... gateway.Gateway [port]
 */
public final class Gateway {
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final java.lang.reflect.Type MAP = new TypeToken<Map<String, Object>>() { }.getType();
    private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();
    private static final Map<String, RawRoute> ROUTES = new LinkedHashMap<>();
    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static boolean registered;

    /** A path of its own (uploads, statistics): gets the raw request, answers HTTP itself. */
    interface RawRoute {
        void serve(HttpExchange ex, byte[] body, String serverUrl) throws Exception;
    }

    private Gateway() {
    }

    public static void register(String command, Handler h) {
        HANDLERS.put(command, h);
    }

    static void route(String pathSuffix, RawRoute r) {
        synchronized (ROUTES) {
            ROUTES.put(pathSuffix, r);
        }
    }

    public static HttpServer start(int port) {
        registerAll();
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "gateway");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", Gateway::serve);
            server.start();
            log("gateway on http://127.0.0.1:" + server.getAddress().getPort() + "/appgw");
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        synchronized (Gateway.class) {
            try {
                Gateway.class.wait();
            } catch (InterruptedException ignored) {
            }
        }
    }

    private static synchronized void registerAll() {
        if (registered) {
            return;
        }
        registered = true;
        register("Protocol.getNewKeyVersion", call -> {
            String[] vk = Keys.get().renew();
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("result", "1");
            d.put("key", vk[1]);
            d.put("version", vk[0]);
            return d;
        });
        AccountCommands.registerAll();
        ContentCommands.registerAll();
        Uploads.registerAll();
        try {
            Class.forName("gateway.Gw2Commands").getMethod("registerAll").invoke(null);
        } catch (ClassNotFoundException ignored) {
            // gw2's commands are not there
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP ----

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String serverUrl = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
            byte[] body = readAll(ex.getRequestBody());
            if (body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
                body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
            }
            if (path.endsWith("/appservice.gdo") || path.endsWith("/protocol/protocol.gdo")) {
                envelope(ex, new String(body, StandardCharsets.UTF_8), serverUrl);
                return;
            }
            RawRoute route = null;
            synchronized (ROUTES) {
                for (Map.Entry<String, RawRoute> e : ROUTES.entrySet()) {
                    if (path.endsWith(e.getKey()) || path.startsWith(e.getKey())) {
                        route = e.getValue();
                        break;
                    }
                }
            }
            if (route == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), false);
                return;
            }
            synchronized (LOCK) {
                route.serve(ex, body, serverUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), false);
        } finally {
            ex.close();
        }
    }

    /** The wrapper {protocolVersion, keyVersion, data:ciphertext} of §1.3/§1.5. */
    private static void envelope(HttpExchange ex, String wrapperJson, String serverUrl) throws IOException {
        Map<String, Object> wrapper = GSON.fromJson(wrapperJson, MAP);
        String keyVersion = wrapper == null ? "" : Call.text(wrapper.get("keyVersion"));
        String key = Keys.get().key(keyVersion);
        String data = wrapper == null ? "" : Call.text(wrapper.get("data")).trim();
        String plain = data.startsWith("{") ? data : key == null ? null : decrypt(key, data);
        if (key == null || plain == null) {
            send(ex, 900, "text/plain", "invalid key".getBytes(StandardCharsets.UTF_8), false);
            return;
        }
        Map<String, Object> env = GSON.fromJson(plain, MAP);
        String reply;
        synchronized (LOCK) {
            reply = GSON.toJson(dispatch(env, serverUrl));
        }
        Map<String, String> out = new LinkedHashMap<>();
        out.put("protocolVersion", "1.0");
        out.put("keyVersion", keyVersion);
        out.put("data", encrypt(key, reply));
        send(ex, 200, "text/html", GSON.toJson(out).getBytes(StandardCharsets.UTF_8), true);
    }

    /** Runs one command; the business reply {code, msg, data}. */
    static Map<String, Object> dispatch(Map<String, Object> env, String serverUrl) {
        String command = Call.text(env.get("command"));
        Object p = env.get("params");
        @SuppressWarnings("unchecked")
        Map<String, Object> params = p instanceof Map ? (Map<String, Object>) p : new LinkedHashMap<>();
        Map<String, Object> reply = new LinkedHashMap<>();
        Handler h = HANDLERS.get(command);
        try {
            if (h == null) {
                throw new GatewayException("9001", "不支持的请求：" + command);
            }
            Map<String, Object> data = h.handle(new Call(command, params, env, serverUrl));
            reply.put("code", "1000");
            reply.put("msg", "");
            reply.put("data", data);
        } catch (GatewayException e) {
            reply.put("code", e.getCode());
            reply.put("msg", e.getMessage());
            reply.put("data", new LinkedHashMap<>());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.put("code", "9999");
            reply.put("msg", "服务器繁忙，请稍后再试");
            reply.put("data", new LinkedHashMap<>());
        }
        if ("Protocol.getNewKeyVersion".equals(command) && "1000".equals(reply.get("code"))) {
            reply.put("data", GSON.toJson(reply.get("data"))); // the app reads data as a JSON string (§1.6)
        }
        log(command + " -> " + reply.get("code"));
        return reply;
    }

    static void send(HttpExchange ex, int status, String type, byte[] body, boolean gzip) throws IOException {
        if (gzip) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bo)) {
                gz.write(body);
            }
            body = bo.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    // ---- crypto of §1.3 (the app's CryptoHelper / AesCipher) ----

    static byte[] aes(int mode, String key, byte[] in) throws Exception {
        byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(new byte[16]));
        return c.doFinal(in);
    }

    /** R16 + text + MD5HEX(R16 + text), AES under key, Base64. */
    public static String encrypt(String key, String text) {
        StringBuilder r = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            r.append((char) ('0' + RANDOM.nextInt(10)));
        }
        String plain = r + text;
        try {
            return Base64.getEncoder().encodeToString(
                    aes(Cipher.ENCRYPT_MODE, key, (plain + md5Hex(plain)).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of a ciphertext, or null when it does not decrypt or its MD5 trailer is wrong. */
    public static String decrypt(String key, String cipherText) {
        try {
            String plain = new String(aes(Cipher.DECRYPT_MODE, key, Base64.getMimeDecoder().decode(cipherText)),
                    StandardCharsets.UTF_8);
            String body = plain.substring(0, plain.length() - 32);
            if (!md5Hex(body).equals(plain.substring(plain.length() - 32)) || body.length() < 16) {
                return null;
            }
            return body.substring(16);
        } catch (Exception e) {
            return null;
        }
    }

    /** MD5 in upper-case hex, as the app's Md5Util. */
    public static String md5Hex(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))).toUpperCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    // ---- helpers for the commands ----

    public static String now() {
        return format(new Date());
    }

    public static String format(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    /** A random string of n digits (SMS codes, ids). */
    public static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * A data file beside this class (stubs/gateway/NAME, JSON, comments allowed), extended by the
     * files a run names in system property "gateway.extra.NAME" (comma-separated paths): their
     * lists are appended, their maps merged, their scalars replace.
     */
    public static Map<String, Object> loadData(String name) {
        Map<String, Object> data = new LinkedHashMap<>();
        try (InputStream in = Gateway.class.getResourceAsStream(name)) {
            if (in != null) {
                data = parse(in);
            }
            String extra = System.getProperty("gateway.extra." + name, "");
            for (String file : extra.split(",")) {
                if (!file.trim().isEmpty()) {
                    try (InputStream x = new FileInputStream(file.trim())) {
                        merge(data, parse(x));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(name, e);
        }
        return data;
    }

    private static Map<String, Object> parse(InputStream in) {
        Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
        Map<String, Object> m = GSON.fromJson(r, MAP);
        return m == null ? new LinkedHashMap<>() : m;
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> into, Map<String, Object> from) {
        for (Map.Entry<String, Object> e : from.entrySet()) {
            Object old = into.get(e.getKey());
            if (old instanceof List && e.getValue() instanceof List) {
                List<Object> l = new ArrayList<>((List<Object>) old);
                l.addAll((List<Object>) e.getValue());
                into.put(e.getKey(), l);
            } else if (old instanceof Map && e.getValue() instanceof Map) {
                merge((Map<String, Object>) old, (Map<String, Object>) e.getValue());
            } else {
                into.put(e.getKey(), e.getValue());
            }
        }
    }

    /** A deep copy of a data tree with "{base}" in strings replaced by this server's URL. */
    @SuppressWarnings("unchecked")
    public static <T> T withBase(T tree, String serverUrl) {
        if (tree instanceof String) {
            return (T) ((String) tree).replace("{base}", serverUrl);
        }
        if (tree instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            ((Map<String, Object>) tree).forEach((k, v) -> m.put(k, withBase(v, serverUrl)));
            return (T) m;
        }
        if (tree instanceof List) {
            List<Object> l = new ArrayList<>();
            ((List<Object>) tree).forEach(v -> l.add(withBase(v, serverUrl)));
            return (T) l;
        }
        return tree;
    }

    public static void log(String line) {
        System.out.println("[gateway] " + line);
    }
}
