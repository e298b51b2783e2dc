package gateway;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

/**
 * Stand-in for the app's own gateway server (which can't be had): the keys by keyVersion. Seeded
 * with the app's default pair, read from the same values file the app reads (R.string.default_check
 * and R.string.default_time, the key in TimeCrypto form; system property gateway.appValues, default
 * src/main/res/values/net.xml). Renewed keys are kept in memory and, if system property
 * gateway.keys names a file, in that file too.
 */
public final class Keys {
    private static final Keys INSTANCE = new Keys();
    private final Map<String, String> keys = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static Keys get() {
        return INSTANCE;
    }

    private Keys() {
        String xml = appValues();
        String version = value(xml, "default_check");
        try {
            // undo TimeCrypto: AES as the gateway's, under the local key, Base64 without wrap
            byte[] key = Gateway.aes(Cipher.DECRYPT_MODE, "talvalio.setting.time",
                    Base64.getMimeDecoder().decode(value(xml, "default_time")));
            keys.put(version, new String(key, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("default key of the app values", e);
        }
        String file = System.getProperty("gateway.keys");
        if (file != null && Files.exists(Paths.get(file))) {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            p.stringPropertyNames().forEach(v -> keys.put(v, p.getProperty(v)));
        }
    }

    private static String appValues() {
        String path = System.getProperty("gateway.appValues", "src/main/res/values/net.xml");
        try {
            if (Files.exists(Paths.get(path))) {
                return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            }
            try (InputStream in = Gateway.class.getResourceAsStream("net.xml")) {
                if (in != null) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("app values file not found: " + path);
    }

    private static String value(String xml, String name) {
        Matcher m = Pattern.compile("<string name=\"" + name + "\"[^>]*>([^<]*)</string>").matcher(xml);
        if (!m.find()) {
            throw new IllegalStateException("no string " + name + " in the app values");
        }
        return m.group(1).trim();
    }

    /** The key of a version, or null when unknown. */
    public synchronized String key(String version) {
        return keys.get(version);
    }

    /** Protocol.getNewKeyVersion: a new random key under the next version number. */
    public synchronized String[] renew() {
        int max = 0;
        for (String v : keys.keySet()) {
            try {
                max = Math.max(max, Integer.parseInt(v));
            } catch (NumberFormatException ignored) {
            }
        }
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            key.append(chars.charAt(random.nextInt(chars.length())));
        }
        String version = String.valueOf(max + 1);
        keys.put(version, key.toString());
        String file = System.getProperty("gateway.keys");
        if (file != null) {
            Properties p = new Properties();
            keys.forEach(p::setProperty);
            try (OutputStream out = new FileOutputStream(file)) {
                p.store(out, "gateway stand-in keys");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return new String[]{version, key.toString()};
    }
}
