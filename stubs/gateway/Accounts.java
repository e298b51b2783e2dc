package gateway;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's own gateway server (which can't be had): the accounts, their tokens
 * (level "1" guest, "2" user, valid 30 days or the days of system property gateway.tokenDays),
 * the guest account of each device and the third-party bindings. In memory.
 */
public final class Accounts {
    private static final Accounts INSTANCE = new Accounts();
    private static final long TOKEN_MS = Long.getLong("gateway.tokenDays", 30) * 24L * 3600 * 1000;

    private static final class Token {
        final String accountId;
        final String level;
        final long expires;

        Token(String accountId, String level) {
            this.accountId = accountId;
            this.level = level;
            this.expires = System.currentTimeMillis() + TOKEN_MS;
        }
    }

    private final Map<String, Account> byId = new HashMap<>();
    private final Map<String, String> idByPhone = new HashMap<>();
    private final Map<String, String> guestByDevice = new HashMap<>();
    private final Map<String, String> idByThird = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static Accounts get() {
        return INSTANCE;
    }

    /** The account of a valid, unexpired token, or null. */
    public synchronized Account byToken(String token) {
        Token t = token == null ? null : tokens.get(token);
        if (t == null || t.expires < System.currentTimeMillis()) {
            return null;
        }
        return byId.get(t.accountId);
    }

    /** "1" guest or "2" user for a valid token, else null. */
    public synchronized String levelOf(String token) {
        return byToken(token) == null ? null : tokens.get(token).level;
    }

    public synchronized Account byId(String accountId) {
        return accountId == null ? null : byId.get(accountId);
    }

    public synchronized Account byPhone(String phone) {
        return byId(idByPhone.get(phone));
    }

    public synchronized Account byThirdParty(String party, String id) {
        return byId(idByThird.get(party + ":" + id));
    }

    public synchronized void bindThirdParty(String party, String id, Account account) {
        idByThird.put(party + ":" + id, account.accountId);
    }

    /** The guest account of a device (made on first use; a fresh one when deviceId is empty). */
    public synchronized Account guestOf(String deviceId) {
        Account a = byId(guestByDevice.get(deviceId));
        if (a == null || a.isUser()) {
            a = create();
            if (deviceId != null && !deviceId.isEmpty()) {
                a.deviceIds.add(deviceId);
                guestByDevice.put(deviceId, a.accountId);
            }
        }
        return a;
    }

    public synchronized Account create() {
        Account a = new Account(UUID.randomUUID().toString().replace("-", ""));
        byId.put(a.accountId, a);
        return a;
    }

    /** Makes an account a user with this phone (a guest is upgraded in place). */
    public synchronized void setPhone(Account a, String phone) {
        if (a.phone != null) {
            idByPhone.remove(a.phone);
        }
        a.phone = phone;
        idByPhone.put(phone, a.accountId);
        guestByDevice.values().remove(a.accountId);
    }

    /** A new token for the account: level "2" for a user, "1" for a guest. */
    public synchronized String issueToken(Account a) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = Gateway.hex(b);
        tokens.put(token, new Token(a.accountId, a.isUser() ? "2" : "1"));
        return token;
    }

    public synchronized void revoke(String token) {
        tokens.remove(token);
    }

    /** Ends every token of the account. */
    public synchronized void revokeAll(Account a) {
        tokens.values().removeIf(t -> t.accountId.equals(a.accountId));
    }

    /** Whether the account has a Youzan shop session (youzan.initToken/loginShop until logoutShop). */
    public boolean hasShopSession(Account a) {
        synchronized (AccountCommands.YOUZAN) {
            return AccountCommands.YOUZAN.containsKey(a.accountId);
        }
    }
}
