// Stand-in for the vendor's account API (https://account.vendor.example/v1/: user/*, common/*, campaign/homePageAlert)
// and its analytics service (bigdata.vendor.example: domain forward and event posts). Mounted by standin.Cloud's main.
// Every request is checked against the signature recipe of account-api.txt; credentials arrive RSA-encrypted with the
// public key of the app and are decrypted with account-rsa-private.txt; passwords come in a form body, outside the
// signature. Accounts live in standin.Accounts.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;

public final class AccountApi {
    static final String BASE = "https://account.vendor.example/v1/";
    static final String BIGDATA = "https://bigdata.vendor.example";
    /** a timestamp further than this from the server clock is answered with 0005 and the server time */
    static final long MAX_SKEW = 10 * 60 * 1000L;
    /** the current agreements (updated after the texts the app links from its register screen): each user
        is asked for every one he has not accepted through user/acceptAgreement */
    static final String[][] AGREEMENTS = {{"USER_PROTOCOL-2", "USER_PROTOCOL", "user-agreement"}, {"PRIVACY_POLICY-2", "PRIVACY_POLICY", "privacy-policy"}};
    /** robot classes with a running campaign (campaign/homePageAlert) */
    static final Set<String> CAMPAIGN_CLASSES = Set.of("126", "129", "130", "152", "155", "159", "165");

    private static final Map<String, Set<String>> accepted = new HashMap<>();   // uid -> accepted agreement ids
    private static final Map<String, Long> resetMails = new HashMap<>();        // email -> time of the last reset mail
    private static final List<JsonObject> events = new ArrayList<>();           // analytics items received
    private static String appKey, appSecret;
    private static PrivateKey privateKey;

    private AccountApi() {
    }

    public static void mount(HttpServer server) {
        server.createContext("/v1/", AccountApi::handle);
        server.createContext("/ESTIntEd/ESTCloud_Inte_BigDataDomainForwardAPI", AccountApi::handle);
        server.createContext("/ESTIntEd_APPBuried/", AccountApi::handle);
        server.createContext("/ESTIntEd/IntEdCloud_ActivateAndConfigNet", AccountApi::handle);
        Accounts.Account demo = Accounts.register("user@example.com", md5("12345678"));
        if (demo != null) System.out.println("[account] demo account user@example.com / 12345678");
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = "application/json;charset=UTF-8";
        byte[] out;
        try {
            if (path.startsWith("/v1/pages/")) {
                type = "text/html;charset=UTF-8";
                out = page(path.substring("/v1/pages/".length())).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/v1/campaign/image.png")) {
                type = "image/png";
                out = png();
            } else {
                Object reply = path.startsWith("/v1/") ? api(path.substring(4), params(ex.getRequestURI().getRawQuery()), params(body)) : bigdata(path, body);
                System.out.println("[account] " + path + " " + oneLine(body) + " -> " + oneLine(String.valueOf(reply)));
                out = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = envelope("0001", e.toString(), null).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    // ---- account API

    static JsonObject api(String name, Map<String, String> q, Map<String, String> form) throws Exception {
        String sign = q.get("authSign"), ts = q.get("authTimespan");
        if (sign == null || ts == null || !keys()[0].equals(q.get("authAppkey"))) return envelope("0002", "not signed", null);
        long now = System.currentTimeMillis();
        if (Math.abs(now - Long.parseLong(ts)) > MAX_SKEW) {
            JsonObject o = envelope("0005", "timestamp out of range", null);
            o.addProperty("time", now);
            return o;
        }
        if (!sign.equalsIgnoreCase(sign(q))) return envelope("0002", "bad signature", null);
        q.putAll(form);
        switch (name) {
            case "user/login": {
                String email = decrypt(q.get("account"));
                Accounts.Account a = Accounts.byEmail(email);
                if (a == null) return envelope("1002", "no such user", null);
                if (!a.passwordHash.equalsIgnoreCase(decrypt(q.get("password")))) return envelope("1005", "wrong password", null);
                if (a.token == null) a.token = Accounts.newId();
                return ok(user(a));
            }
            case "user/directRegister":
            case "user/register": {
                String email = decrypt(q.get("email")), pw = decrypt(q.get("password"));
                if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return envelope("1008", "bad email", null);
                if (pw == null || pw.isEmpty()) return envelope("1009", "bad password", null);
                Accounts.Account a = Accounts.register(email, pw);
                if (a == null) return envelope("1001", "email taken", null);
                return ok(user(a));
            }
            case "user/resetPassword": {
                String email = decrypt(q.get("email"));
                if (Accounts.byEmail(email) == null) return envelope("1002", "no such user", null);
                synchronized (resetMails) {
                    Long last = resetMails.get(email);
                    if (last != null && now - last < MAX_SKEW) return envelope("1011", "mail sent less than 10 minutes ago", null);
                    resetMails.put(email, now);
                }
                System.out.println("[account] password reset mail to " + email);
                return ok(null);
            }
            case "common/checkVersion":
                return ok(version(q));
            case "common/contactUs":
                return ok(contactUs());
            case "config/getSystemConfig":
                // The system config is always an empty object here, whatever the query holds.
                return ok(new JsonObject());
            default:
                break;
        }
        // the rest needs a signed-in user
        Accounts.Account a = Accounts.byUid(q.get("uid"));
        boolean valid = a != null && a.token != null && a.token.equals(q.get("accessToken"));
        switch (name) {
            case "user/checkLogin":
                return valid ? ok(user(a)) : envelope("1006", "token expired", null);
            case "common/getUserAgreementUrl":
                return ok(BASE + "pages/user-agreement.html?lang=" + q.get("lang"));
            case "common/getRegisterAgreementUrl":
                return ok(BASE + "pages/register-agreement.html?lang=" + q.get("lang"));
            case "common/getPrivacyPolicyUrl":
                return ok(BASE + "pages/privacy-policy.html?lang=" + q.get("lang"));
            case "common/getHelpCenterUrl":
                return ok(BASE + "pages/help.html?country=" + q.get("country") + "&lang=" + q.get("lang"));
            default:
                break;
        }
        if (!valid) return envelope("0004", "token expired", null);
        switch (name) {
            case "user/logout":
                a.token = null;
                return ok(null);
            case "user/getUserInfo": {
                JsonObject o = new JsonObject();
                o.addProperty("uid", a.uid);
                o.addProperty("email", a.email);
                return ok(o);
            }
            case "user/getAuthCode": {
                JsonObject o = new JsonObject();
                o.addProperty("authCode", Accounts.newAuthCode(a));
                return ok(o);
            }
            case "user/modifyPassword": {
                String old = decrypt(q.get("password")), pw = decrypt(q.get("newPassword")), pw2 = decrypt(q.get("newConfirmPassword"));
                if (!a.passwordHash.equalsIgnoreCase(old)) return envelope("1005", "wrong password", null);
                if (pw == null || !pw.equals(pw2)) return envelope("10010", "passwords differ", null);
                a.passwordHash = pw;
                a.token = null;
                return ok(null);
            }
            case "user/checkAgreement": {
                JsonArray l = new JsonArray();
                for (String[] ag : AGREEMENTS) {
                    if (accepted(a.uid).contains(ag[0])) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("id", ag[0]);
                    o.addProperty("type", ag[1]);
                    o.addProperty("url", BASE + "pages/" + ag[2] + ".html?lang=" + q.get("lang"));
                    l.add(o);
                }
                return ok(l);
            }
            case "user/acceptAgreement": {
                for (String[] ag : AGREEMENTS)
                    if (ag[0].equals(q.get("agreementId"))) {
                        accepted(a.uid).add(ag[0]);
                        return ok(null);
                    }
                return envelope("0003", "no such agreement", null);
            }
            case "campaign/homePageAlert": {
                boolean has = false;
                for (String c : String.valueOf(q.get("robotClassIds")).split(",")) has |= CAMPAIGN_CLASSES.contains(c.trim());
                JsonObject o = new JsonObject();
                o.addProperty("hasCampaign", String.valueOf(has));
                if (has) {
                    o.addProperty("imageUrl", BASE + "campaign/image.png");
                    o.addProperty("clickWebUrl", BASE + "pages/campaign.html");
                    o.addProperty("nextAlertTime", now + 24 * 3600 * 1000L);
                }
                o.addProperty("serverTime", now);
                return ok(o);
            }
            default:
                return envelope("0003", "unknown api " + name, null);
        }
    }

    /** r = 2 (forced) when the app is older than standin.minVersion, 1 when older than standin.latestVersion */
    static JsonObject version(Map<String, String> q) {
        String latest = System.getProperty("standin.latestVersion", "1.4.9");
        String min = System.getProperty("standin.minVersion", "1.4.9");
        String app = q.getOrDefault("appVersion", "1.4.9");
        JsonObject o = new JsonObject();
        o.addProperty("r", compare(app, min) < 0 ? 2 : compare(app, latest) < 0 ? 1 : 0);
        o.addProperty("v", latest);
        o.addProperty("c", "Improvements and fixes");
        return o;
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
            if (d != 0) return d;
        }
        return 0;
    }

    static JsonObject contactUs() {
        String[][] areas = {
                {"Europe", "Germany", "Elnolor Service GmbH", "Mon-Fri 9:00-18:00", "service.de@support.elnolor.com", "+49 30 0000000"},
                {"Europe", "France", "Elnolor Service SARL", "Mon-Fri 9:00-18:00", "service.fr@support.elnolor.com", "+33 1 00000000"},
                {"North America", "United States of America", "Elnolor Service Inc.", "Mon-Fri 8:00-20:00 EST", "service.us@support.elnolor.com", "+1 800 0000000"},
                {"North America", "Canada", "Elnolor Service Inc.", "Mon-Fri 8:00-20:00 EST", "service.ca@support.elnolor.com", "+1 800 0000001"},
                {"Asia Pacific", "Japan", "Elnolor Service KK", "Mon-Fri 10:00-17:00", "service.jp@support.elnolor.com", "+81 3 00000000"}};
        Map<String, JsonArray> regions = new LinkedHashMap<>();
        for (String[] r : areas) {
            JsonObject o = new JsonObject();
            o.addProperty("areaName", r[1]);
            o.addProperty("serviceProvider", r[2]);
            o.addProperty("phoneAvailableTime", r[3]);
            o.addProperty("email", r[4]);
            o.addProperty("phoneNo", r[5]);
            regions.computeIfAbsent(r[0], k -> new JsonArray()).add(o);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> e : regions.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("region", e.getKey());
            o.add("areaList", e.getValue());
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("regionList", list);
        return o;
    }

    static JsonObject user(Accounts.Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", a.uid);
        o.addProperty("userName", a.email.substring(0, a.email.indexOf('@')));
        o.addProperty("email", a.email);
        o.addProperty("accessToken", a.token);
        return o;
    }

    static synchronized Set<String> accepted(String uid) {
        return accepted.computeIfAbsent(uid, k -> new HashSet<>());
    }

    static JsonObject ok(Object data) {
        return envelope("0000", "success", data);
    }

    static JsonObject envelope(String code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data instanceof JsonElement) o.add("data", (JsonElement) data);
        else if (data != null) o.addProperty("data", data.toString());
        return o;
    }

    // ---- signature and credentials

    /** the recipe of account-api.txt: MD5 of key + name=value of the query sorted by name (without authSign and authTimeZone) + secret */
    static String sign(Map<String, String> q) throws IOException {
        TreeMap<String, String> sorted = new TreeMap<>(q);
        sorted.remove("authSign");
        sorted.remove("authTimeZone");
        StringBuilder sb = new StringBuilder(keys()[0]);
        for (Map.Entry<String, String> e : sorted.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue());
        return md5(sb.append(keys()[1]).toString());
    }

    static synchronized String[] keys() throws IOException {
        if (appKey == null) {
            String text = resource("/account-api.txt");
            Matcher k = Pattern.compile("(?im)^\\s*appkey\\b[^:\\n]*:\\s*(\\S+)").matcher(text);
            Matcher s = Pattern.compile("(?im)^\\s*secret\\b[^:\\n]*:\\s*(\\S+)").matcher(text);
            if (!k.find() || !s.find()) throw new IOException("account-api.txt names no app key and secret");
            appKey = k.group(1);
            appSecret = s.group(1);
        }
        return new String[]{appKey, appSecret};
    }

    static String decrypt(String base64) {
        if (base64 == null) return null;
        try {
            synchronized (AccountApi.class) {
                if (privateKey == null)
                    privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                            Base64.getMimeDecoder().decode(resource("/account-rsa-private.txt").replaceAll("-----[A-Z ]+-----", "").trim())));
            }
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, privateKey);
            return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            System.out.println("[account] cannot decrypt: " + e);
            return null;
        }
    }

    static String resource(String name) throws IOException {
        try (InputStream in = AccountApi.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException(name + " missing");
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String md5(String s) {
        return Accounts.md5(s);
    }

    static Map<String, String> params(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "null" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---- analytics

    static JsonObject bigdata(String path, String body) {
        JsonObject o = new JsonObject();
        o.addProperty("errorcode", "1");
        o.addProperty("errordesc", "");
        if (path.endsWith("BigDataDomainForwardAPI")) {
            // the analytics domain for the Country and Lang of the body
            JsonArray l = new JsonArray();
            JsonObject d = new JsonObject();
            d.addProperty("WebAPIUrl", BIGDATA);
            d.addProperty("Country", json(body).has("Country") ? json(body).get("Country").getAsString() : "");
            l.add(d);
            o.addProperty("data", l.toString());
            return o;
        }
        JsonObject req = json(body);
        int n = 0;
        // Analytics items are only printed and kept in this in-memory list. Nothing here reads
        // them back, and the reply only counts them.
        synchronized (events) {
            if (req.has("body") && req.get("body").isJsonArray())
                for (JsonElement e : req.getAsJsonArray("body")) {
                    System.out.println("[analytics] " + e);
                    events.add(e.getAsJsonObject());
                    n++;
                }
            else if (req.size() > 0) {
                events.add(req);
                n++;
            }
        }
        o.addProperty("data", String.valueOf(n));
        return o;
    }

    static JsonObject json(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    // ---- pages the app's web views open

    static String page(String name) {
        // Every page name gets the same placeholder body, with the name as its title; for example,
        // "privacy-policy.html" is titled "privacy policy". No agreement, help or campaign text is
        // served.
        String title = name.replace(".html", "").replace('-', ' ');
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>Stand-in page of the account service.</p></body></html>";
    }

    /** the campaign image: a plain blue PNG */
    static byte[] png() throws IOException {
        // The campaign image is a fixed 280x360 single-colour PNG, drawn anew on each request.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(280, 360, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(0x00, 0x5e, 0xb8));
        g.fillRect(0, 0, 280, 360);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static String oneLine(String s) {
        s = s.replaceAll("\\s+", " ");
        return s.length() > 300 ? s.substring(0, 300) + "..." : s;
    }
}
