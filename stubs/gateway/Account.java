package gateway;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the app's own gateway server (which can't be had): one account, a guest (no phone)
 * or a user. The password the app sends (its MD5 hex) is kept only as a salted SHA-256 hash.
 */
public class Account {
    public final String accountId;
    public final String createTime;
    public String phone;
    public String nickName;
    public String sex;
    public String birthday;
    public String city;
    public String comment;
    public String headImgUrl;
    public String couponTip;
    public boolean vip;
    public final Set<String> deviceIds = new LinkedHashSet<>();
    private String salt;
    private String passwordHash;

    public Account(String accountId) {
        this.accountId = accountId;
        this.createTime = Gateway.now();
    }

    /** A registered user (has a phone), as against a guest of a device. */
    public boolean isUser() {
        return phone != null;
    }

    public boolean hasPassword() {
        return passwordHash != null;
    }

    public void setPassword(String md5) {
        byte[] b = new byte[8];
        new SecureRandom().nextBytes(b);
        salt = Gateway.hex(b);
        passwordHash = hash(salt, md5);
    }

    /** The app sends MD5 in upper-case hex; compared case-insensitively. */
    public boolean checkPassword(String md5) {
        return passwordHash != null && md5 != null && passwordHash.equals(hash(salt, md5));
    }

    private static String hash(String salt, String md5) {
        try {
            MessageDigest d = MessageDigest.getInstance("SHA-256");
            return Gateway.hex(d.digest((salt + md5.toUpperCase()).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
