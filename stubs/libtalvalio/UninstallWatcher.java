package libtalvalio;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the app's native library libTalvalio.so (AppUninstallUtil.ListenAppUninstall), which
 * can't load on the JVM. On a device it leaves a watcher behind the app that, once the app is
 * uninstalled, posts the prebuilt request to the server and opens the feedback page. Here each
 * watch is kept in WATCHES; uninstalled() does for each what the watcher does then: posts the
 * request to its server address and puts the page it opens in OPENED (there is no browser).
 */
public final class UninstallWatcher {
    /** Each watch as {sdkVersion, serverUrl, webUrl, rspHttpData, cacheDir}. */
    public static final List<String[]> WATCHES = Collections.synchronizedList(new ArrayList<String[]>());
    public static final List<String> OPENED = Collections.synchronizedList(new ArrayList<String>());

    private UninstallWatcher() {
    }

    public static int listen(int sdkVersion, String serverUrl, String webUrl, String rspHttpData, String cacheDir) {
        WATCHES.add(new String[]{String.valueOf(sdkVersion), serverUrl, webUrl, rspHttpData, cacheDir});
        return 0;
    }

    /** The app was uninstalled: every watcher posts and opens its page once; returns the HTTP codes. */
    public static List<Integer> uninstalled() throws IOException {
        List<Integer> codes = new ArrayList<>();
        List<String[]> watches;
        synchronized (WATCHES) {
            watches = new ArrayList<>(WATCHES);
            WATCHES.clear();
        }
        for (String[] w : watches) {
            HttpURLConnection c = (HttpURLConnection) new URL(w[1]).openConnection();
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("content-type", "text/html");
            try (OutputStream out = c.getOutputStream()) {
                out.write(w[3].getBytes(StandardCharsets.UTF_8));
            }
            codes.add(c.getResponseCode());
            c.disconnect();
            if (!w[2].isEmpty()) {
                OPENED.add(w[2]);
            }
        }
        return codes;
    }
}
