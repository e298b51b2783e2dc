package gateway;

import java.util.Map;

/**
 * Stand-in for the app's own gateway server (which can't be had): one decrypted request, i.e. the
 * envelope of gateway.md §1.4 with the command's own arguments under "params".
 */
public class Call {
    public final String command;
    public final Map<String, Object> params;
    public final Map<String, Object> envelope;
    /** Root URL of this server as the app reached it, e.g. "http://127.0.0.1:18080". */
    public final String serverUrl;

    public Call(String command, Map<String, Object> params, Map<String, Object> envelope, String serverUrl) {
        this.command = command;
        this.params = params;
        this.envelope = envelope;
        this.serverUrl = serverUrl;
    }

    /** A params value as a String (numbers without ".0"), "" if absent. */
    public String str(String key) {
        return text(params.get(key));
    }

    /** A top-level envelope value as a String, "" if absent. */
    public String env(String key) {
        return text(envelope.get(key));
    }

    /** The top-level token, else the one in params. */
    public String token() {
        String t = env("token");
        return t.isEmpty() ? str("token") : t;
    }

    public String deviceId() {
        String d = env("deviceId");
        return d.isEmpty() ? str("deviceId") : d;
    }

    /** The account of the token, or null. */
    public Account account() {
        return Accounts.get().byToken(token());
    }

    public Account requireAccount() throws GatewayException {
        Account a = account();
        if (a == null) {
            throw new GatewayException("4001", "登录已过期，请重新登录");
        }
        return a;
    }

    /** Like requireAccount, for commands only a logged-in user (level 2) may send. */
    public Account requireUser() throws GatewayException {
        Account a = requireAccount();
        if (!a.isUser()) {
            throw new GatewayException("4001", "请先登录");
        }
        return a;
    }

    static String text(Object v) {
        if (v == null) {
            return "";
        }
        if (v instanceof Double && (Double) v == Math.rint((Double) v) && !((Double) v).isInfinite()) {
            return String.valueOf(((Double) v).longValue());
        }
        return String.valueOf(v);
    }
}
