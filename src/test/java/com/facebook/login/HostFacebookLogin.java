package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The host's stand-in for Facebook's remote side (no Facebook here): its login screen's answer to the app, and its Graph
 * server's "me" (the signed-in person), which the SDK asks for over https. In the SDK's package, for the login result's
 * package-private factory. Any other https address fails, as it does offline.
 */
public final class HostFacebookLogin {

    private static JSONObject me = new JSONObject();
    private static boolean installed;

    private HostFacebookLogin() {
    }

    /** The request code under which the SDK's callback manager takes the login screen's answer. */
    public static int requestCode() {
        return CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
    }

    /** The login screen's answer for a person who signed in; the Graph server knows them from now on. */
    public static Intent signedIn(String id, String name, String email) {
        install();
        try {
            me = new JSONObject().put("id", id).put("name", name).put("email", email)
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", "")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Set<String> permissions = new HashSet<>(Arrays.asList("email", "public_profile"));
        String appId = FacebookSdk.getApplicationId();
        LoginClient.Request request = new LoginClient.Request(LoginBehavior.NATIVE_WITH_FALLBACK, permissions,
                DefaultAudience.FRIENDS, "rerequest", appId, UUID.randomUUID().toString());
        AccessToken token = new AccessToken("host-token-" + id, appId, id, permissions, null, null,
                AccessTokenSource.WEB_VIEW, null, null, null);
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
    }

    private static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Graph() : null);
        } catch (Error alreadySet) {
            // Another part of the run set the JVM's factory first: the Graph requests then fail as offline.
        }
    }

    private static final class Graph extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            if (!u.getHost().startsWith("graph.")) {
                throw new IOException("no network: " + u.getHost());
            }
            return new HttpURLConnection(u) {
                private final boolean isMe = getURL().getPath().endsWith("/me");

                @Override
                public void connect() {
                }

                @Override
                public void disconnect() {
                }

                @Override
                public boolean usingProxy() {
                    return false;
                }

                @Override
                public int getResponseCode() {
                    return isMe ? 200 : 404;
                }

                @Override
                public InputStream getInputStream() throws IOException {
                    if (!isMe) {
                        throw new IOException("not served: " + getURL().getPath());
                    }
                    return new ByteArrayInputStream(me.toString().getBytes(StandardCharsets.UTF_8));
                }

                @Override
                public InputStream getErrorStream() {
                    return new ByteArrayInputStream("{\"error\":{\"message\":\"not served\",\"code\":803}}".getBytes(StandardCharsets.UTF_8));
                }

                @Override
                public OutputStream getOutputStream() {
                    return new ByteArrayOutputStream();
                }
            };
        }
    }
}
