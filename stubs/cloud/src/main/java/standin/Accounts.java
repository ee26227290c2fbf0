// Stand-in for the vendor's user account store behind the account API and the IoT cloud sign-in.
package standin;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class Accounts {
    public static class Account {
        public String email, passwordHash, uid, token;
    }

    private static final Map<String, Account> byEmail = new LinkedHashMap<>();
    private static final Map<String, Account> authCodes = new HashMap<>();

    private Accounts() {
    }

    /** a new account, or null when the email is taken */
    public static synchronized Account register(String email, String passwordHash) {
        if (email == null || byEmail.containsKey(email)) return null;
        Account a = new Account();
        a.email = email;
        a.passwordHash = passwordHash;
        a.uid = md5(email).substring(0, 16);
        a.token = newId();
        byEmail.put(email, a);
        return a;
    }

    public static synchronized Account byEmail(String email) {
        return byEmail.get(email);
    }

    public static synchronized Account byUid(String uid) {
        for (Account a : byEmail.values()) if (a.uid.equals(uid)) return a;
        return null;
    }

    public static synchronized Account byToken(String token) {
        for (Account a : byEmail.values()) if (a.token != null && a.token.equals(token)) return a;
        return null;
    }

    public static synchronized String newAuthCode(Account a) {
        String code = newId();
        authCodes.put(code, a);
        return code;
    }

    public static synchronized Account byAuthCode(String code) {
        return code == null ? null : authCodes.get(code);
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
