/*
 * Tests that HttpRequest.request posts the caller's parameters as a form together with common
 * fields, against an HttpServer on a free local port whose handler records each request's form
 * fields and headers. The server replies with a fixed success envelope, or status 500 on a path
 * ending in "down". Before each test, the app's server-address preference points at that port, so
 * every request in the test reaches the recorder. The tests then read the shared maps to check the
 * guest fields, the signed-in fields, the encrypted token and the error case.
 */
package com.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.AppCc;
import com.jaldalio.lite.App;
import com.jaldalio.lite.t.util.greendao.GreenDaoUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The common fields and the session token that every request carries, seen from a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    /**
     * Created fresh for each test on port 0, so the system picks a free port and runs do not
     * clash.
     */
    private HttpServer server;
    /**
     * Decoded form fields of the last request; a later request overwrites keys but never removes
     * them.
     */
    private final Map<String, String> form = new HashMap<>();
    /**
     * Header names lowercased, keeping only the first value of each.
     */
    private final Map<String, String> headers = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                // Limit 2 keeps any further "=" inside the value; a pair without "=" is stored
                // with an empty value.
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            // HttpServer normalises header name case, so lowercasing lets the tests look up
            // "ostype" whatever case the client sent.
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            byte[] reply = "{\"success\":true,\"obj\":\"pong\"}".getBytes(StandardCharsets.UTF_8);
            // The status is chosen by path only: "portal.CommonPortal/down" gets 500, but the same
            // body is still sent.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("down") ? 500 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        // The app takes its server base address from this preference, so it must be set before any
        // request.
        AppCc.setSp("SP_INPUT_SERVER_ADDRESS", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Closes the database so no connection stays open on the data folder that Robolectric
        // deletes after the test.
        GreenDaoUtils.getmDaoSession().getDatabase().close();
    }

    @Test
    public void aGuestRequestCarriesTheChosenCountryAndLanguageButNoToken() {
        AppCc.setSp("SP_SELECT_COUNTRY", "3");
        AppCc.setSp("SP_APP_LANGUAGE", "fr");
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", "shoes");

        String reply = HttpRequest.request("portal.SearchPortal/searchProduct", true, params);

        assertEquals("pong", HttpResult.createWith(reply).payload);
        assertEquals("shoes", form.get("keyword"));
        assertEquals("android", form.get("osType"));
        assertEquals("3", form.get("countryId"));
        assertEquals("fr", form.get("lang"));
        assertTrue(form.containsKey("timestamp"));
        // With no user set, neither the token nor the user id is sent, even though a timestamp is.
        assertFalse(form.containsKey("token"));
        assertFalse(form.containsKey("currentUserId"));
        assertEquals("android", headers.get("ostype"));
    }

    @Test
    public void aSignedInRequestCarriesTheUserAndATokenTheServerCanOpen() throws Exception {
        App.setUserInfo(new JSONObject().put("id", 42).put("country", "5"));
        AppCc.setSp("SP_LAST_LOGIN_SERECTKEY", "ab12");
        AppCc.setSp("SP_LAST_LOGIN_TOKEN", "session-token-42");
        AppCc.setSp("SP_VIPARA", "0123456789abcdef");

        HttpRequest.request("portal.AccountPortal/getUserInfo", true, null);

        assertEquals("42", form.get("currentUserId"));
        // The country comes from the user info ("5"), not from a chosen-country preference.
        assertEquals("5", form.get("countryId"));
        // Key: secret, then the sent timestamp, then zero padding, cut to 16 characters for
        // AES-128. With a 13-digit timestamp, "ab12" plus 13 digits is 17 characters, so the last
        // digit is dropped and no padding is used.
        String key = ("ab12" + form.get("timestamp") + "00000000000000000").substring(0, 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("0123456789abcdef".getBytes(StandardCharsets.UTF_8)));
        // The MIME decoder ignores line breaks in the Base64 text.
        byte[] token = cipher.doFinal(Base64.getMimeDecoder().decode(form.get("token")));
        assertEquals("session-token-42", new String(token, StandardCharsets.UTF_8));
    }

    @Test
    public void anExplicitRegisteringUserReplacesTheSessionUser() {
        Map<String, Object> params = new HashMap<>();
        params.put("SNSRegUserId", 77);

        HttpRequest.request("portal.AccountPortal/bindAccount", true, params);

        // The parameter is sent as currentUserId and is not forwarded under its own name.
        assertEquals("77", form.get("currentUserId"));
        assertFalse(form.containsKey("SNSRegUserId"));
    }

    @Test
    public void aServerErrorGivesNoReply() {
        // A non-200 status makes request return null rather than the body.
        assertNull(HttpRequest.request("portal.CommonPortal/down", true, null));
    }
}
