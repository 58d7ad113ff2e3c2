/*
 * Checks the web tab and its JavaScript bridge. The tab's address comes from entry "3" of the base
 * data's menuActions, and the test server serves it. The bridge, exposed to the page as "Android",
 * sends a visitor to login and a logged-in user to the cart and coupon screens. getAppInfo must
 * hand back the session token only while the WebView's last address is the server's own page. A
 * shared target keeps its own query when copied.
 */
package com.jaldalio.lite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.App;
import com.jaldalio.lite.t.m0.ShoppingCartT;
import com.jaldalio.lite.t.m3.CouponLT;
import com.jaldalio.lite.t.user.LoginAndRegContainerT;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The H5 tab loads the page the base data names, and its "Android" bridge opens the native screens it names. */
public class WebTabTest extends AppTest {

    /** What the page's script passes: the call's params (an empty object counts as none). */
    private static final String PARAMS = "{\"params\":{\"isBack\":false}}";

    @Test
    public void loadsTheBaseDataPageAndTheBridgeOpensNativeScreens() throws Exception {
        startApp();
        String page = App.getInstance().getBaseData().optJSONObject("menuActions").optJSONObject("3").optString("uri");
        assertEquals(server.host() + "h5/wholesale", page);
        // The address is fetched directly to prove the server answers it, since Robolectric's
        // WebView only records the URLs it is given.
        try (InputStream in = new URL(page).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>wholesale</title>"));
        }
        WebView web = webView(phone.current().getWindow().getDecorView());
        String loaded = shadowOf(web).getLastLoadedUrl();
        // Only the prefix is checked, because appVersion's value is not fixed by the test.
        assertTrue(loaded, loaded.startsWith(page + "?lang=en&appVersion="));

        phone.click("tab_share_layout");
        // Showing the tab makes the fragment call the page's onAppWebViewVisible through a
        // javascript: URL, which the shadow records as the last load.
        assertEquals("javascript:onAppWebViewVisible()", shadowOf(web).getLastLoadedUrl());
        WebViewFragment.WebAppInterface android = (WebViewFragment.WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
        // The bridge method is called directly, as the page's script would call it, with no
        // JavaScript engine involved.
        android.goCartPage(PARAMS);
        phone.settle();
        assertEquals(LoginAndRegContainerT.class, phone.current().getClass());
        // Back leaves the login screen without logging in, so the next calls still start as a
        // visitor.
        phone.back();

        android.goLoginPage("{}");
        phone.settle();
        logIn();
        // After login the main screen is in front again, so the second cart call can open the cart
        // itself.
        assertEquals(MainActivity.class, phone.current().getClass());
        android.goCartPage(PARAMS);
        phone.settle();
        assertEquals(ShoppingCartT.class, phone.current().getClass());
        phone.back();
        android.goCouponPage(PARAMS);
        phone.settle();
        assertEquals(CouponLT.class, phone.current().getClass());
    }

    /** getAppInfo hands the session token to the app's own page, and not to a page elsewhere that the user followed. */
    @Test
    public void appInfoGivesTheTokenOnlyToTheAppsOwnPages() {
        startApp();
        WebView web = webView(phone.current().getWindow().getDecorView());
        WebViewFragment.WebAppInterface android = (WebViewFragment.WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
        android.goLoginPage("{}");
        phone.settle();
        logIn();
        // The shadow only records this address; the test relies on the bridge judging its caller
        // by the last loaded URL.
        web.loadUrl("https://elsewhere.example/page");
        android.getAppInfo("{\"callback\":\"info\"}");
        phone.settle();
        // Any answer comes back as a javascript: call, and while a foreign page is loaded it must
        // not carry the token.
        assertFalse(shadowOf(web).getLastLoadedUrl().contains("token"));
        web.loadUrl(server.host() + "h5/wholesale");
        android.getAppInfo("{\"callback\":\"info\"}");
        phone.settle();
        // The answer must be javascript:info('...'), named by the request's "callback", with a
        // non-empty "token" string in its JSON argument.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().matches("javascript:info\\('.*\"token\":\"[^\"]+\".*'\\)"));
    }

    /** The page's share link names a target address with its own query; the copied text carries it whole. */
    @Test
    public void sharedTargetKeepsItsQuery() {
        startApp();
        phone.click("tab_share_layout");
        // Uri.encode escapes the target's ? and =, so "code=7" stays inside targetUrl instead of
        // being read as a parameter of the share link itself.
        phone.redirect("jaldalio://share?title=Deals&targetUrl=" + Uri.encode(server.host() + "h5/invite?code=7"));
        phone.click("ll_share_copy");
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains(server.host() + "h5/invite?code=7"));
    }

    /**
     * Depth-first search in child order that returns the first WebView found, or null if the tree
     * has none; the loop's instanceof check ends at once on a view that is not a group.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }
}
