/*
 * Checks the request signing that SigningInterceptor adds, using a local HTTP server that records
 * each request's decoded query and answers from a queue of canned replies. get sends one fixed
 * login request through an OkHttp client carrying the interceptor. assertSigned rebuilds the
 * signature from the appkey and secret in the account API contract file and compares it with what
 * arrived. The 0005 test checks that a time error is retried once, signed with the server's clock,
 * and that a persisting 0005 reaches the caller after that single retry.
 */
package com.elnolor.network.base.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elnolor.utils.security.MD5Util;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Signs as the stand-in account API verifies (stubs/cloud/src/main/resources/account-api.txt). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SigningInterceptorTest {

    private HttpServer server;
    /**
     * One sorted map per request, in arrival order, filled on the server's handler thread and read
     * by the test once the call has returned.
     */
    private final List<Map<String, String>> received = new ArrayList<>();
    /**
     * Reply queue: the handler takes the head while more than one is left, then repeats the last
     * for every later request.
     */
    private final List<String> replies = new ArrayList<>();
    private OkHttpClient client;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which get reads back from the server's address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new TreeMap<>();
            // The raw query is split and decoded here exactly once, so the sent account "a%2Bb%3D"
            // is recorded as "a+b=".
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                // Splitting at the first '=' only keeps '=' inside a value; "channel=" gives an
                // empty string, while a key with no '=' at all is stored as "null".
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "null");
            }
            received.add(query);
            // With replies [0005, 0000] the first request gets 0005 and the second and any later
            // one get 0000.
            String reply = replies.size() > 1 ? replies.remove(0) : replies.get(0);
            // NOW+1H becomes the current time plus one hour in milliseconds, so the reply reports
            // a server clock an hour ahead.
            byte[] body = reply.replace("NOW+1H", String.valueOf(System.currentTimeMillis() + 3600_000L)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
        client = new OkHttpClient.Builder().addInterceptor(new SigningInterceptor("us", "en")).build();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String get() throws Exception {
        // Country, language, appCode and an empty channel are already in the query, so the
        // signature must cover them as sent.
        String url = "http://127.0.0.1:" + server.getAddress().getPort()
                + "/v1/user/login?account=a%2Bb%3D&password=p&country=us&lang=en&appCode=i_eco_e&channel=";
        return client.newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    private static void assertSigned(Map<String, String> query) throws Exception {
        String contract = new String(Files.readAllBytes(Paths.get("stubs/cloud/src/main/resources/account-api.txt")), StandardCharsets.UTF_8);
        // Each pattern takes the first non-blank token after its label; if either label is missing
        // the assertion below fails.
        Matcher key = Pattern.compile("appkey \\(authAppkey\\): *(\\S+)").matcher(contract);
        Matcher secret = Pattern.compile("secret: *(\\S+)").matcher(contract);
        assertTrue(key.find() && secret.find());
        StringBuilder joined = new StringBuilder();
        // The TreeMap gives key order and pairs are joined with no separator: {a=1, b=2} gives
        // "a=1b=2", signed as md5(appkey + "a=1b=2" + secret), leaving out authSign and
        // authTimeZone.
        for (Map.Entry<String, String> e : query.entrySet()) {
            if (!e.getKey().equals("authSign") && !e.getKey().equals("authTimeZone")) {
                joined.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        assertEquals("a+b=", query.get("account"));
        assertEquals(key.group(1), query.get("authAppkey"));
        assertEquals(MD5Util.md5(key.group(1) + joined + secret.group(1)), query.get("authSign"));
    }

    @Test
    public void signsEveryRequest() throws Exception {
        replies.add("{\"code\":\"0000\",\"msg\":\"ok\"}");
        assertEquals("{\"code\":\"0000\",\"msg\":\"ok\"}", get());
        assertEquals(1, received.size());
        assertSigned(received.get(0));
    }

    @Test
    public void resignsOnceWithServerTimeOn0005() throws Exception {
        // First answer is a 0005 with a time an hour ahead, the second a success.
        replies.add("{\"code\":\"0005\",\"msg\":\"time\",\"time\":NOW+1H}");
        replies.add("{\"code\":\"0000\",\"msg\":\"ok\"}");
        assertEquals("{\"code\":\"0000\",\"msg\":\"ok\"}", get());
        assertEquals(2, received.size());
        Map<String, String> retry = received.get(1);
        assertSigned(retry);
        // The retry must carry a new requestId rather than resend the first one.
        assertNotEquals(received.get(0).get("requestId"), retry.get("requestId"));
        // The retry's authTimespan is compared with that server time; a minute of tolerance covers
        // the run time between reply and check.
        long skew = Long.parseLong(retry.get("authTimespan")) - (System.currentTimeMillis() + 3600_000L);
        assertTrue("timespan follows the server clock, skew " + skew, Math.abs(skew) < 60_000L);

        // a 0005 that persists is retried only once and then handed to the caller (a new service, as
        // Network.getApiService builds one per call)
        client = new OkHttpClient.Builder().addInterceptor(new SigningInterceptor("us", "en")).build();
        // Clearing both lists makes the single 0005 reply the one every request now gets, and
        // counts only this scenario's requests.
        received.clear();
        replies.clear();
        replies.add("{\"code\":\"0005\",\"msg\":\"time\",\"time\":NOW+1H}");
        assertTrue(get().contains("0005"));
        // Two requests: the original and exactly one retry, after which the 0005 body is returned.
        assertEquals(2, received.size());
    }
}
