/*
 * Exercises super perks with accounts each test creates on the server. The home pop-up leads to
 * choosing a product and sharing a WhatsApp invitation. A friend's help is recorded once, and a
 * fully helped product checks out at zero. logInAs registers an account, logs in through the Me
 * tab and returns to the home; openInvitation delivers the invitation link to the splash as a VIEW
 * intent and expects the invitation screen.
 */
package com.jaldalio.lite.t.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.SplashT;
import com.jaldalio.lite.t.m0.CartCheckOutT;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Super perks, a product that friends help a shopper get for free, for users of the test's own. */
public class AssistTest extends AppTest {

    private void logInAs(String account) {
        // The same password is used again by logIn below.
        server.addUser(account, "pass1234", "");
        startApp();
        phone.click("tab_jaldalio_layout");
        phone.click("m3_header_login_reg");
        logIn(account, "pass1234");
        phone.click("tab_home_layout");
        // The 1000 ms wait lets the home settle before callers read the screen.
        phone.waitMs(1000);
    }

    /** The invitation's short link, tapped in WhatsApp, opens the app already running. */
    private void openInvitation(long assistId) {
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), SplashT.class).setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("https://d.shop.example/a" + assistId)));
        phone.waitMs(2500);
        assertEquals(InviteAssistActivity.class, phone.current().getClass());
    }

    @Test
    public void theHomePopLeadsToChoosingAProductAndSharingTheInvitation() {
        server.inviteToSuperPerks("perks13a@example.com");
        logInAs("perks13a@example.com");
        // inviteToSuperPerks made this account eligible, so the home shows the pop-up with the
        // product and the 3 friends needed.
        assertTrue(phone.dump().contains("Wired earphones with mic\nFree with 3 friends\nTake it for free"));

        phone.click("root_view");
        phone.waitMs(1500);
        assertEquals(SuperPerksActivity.class, phone.current().getClass());
        phone.click("Wired earphones with mic");
        phone.waitMs(1500);
        assertEquals(InviteAssistActivity.class, phone.current().getClass());
        String screen = phone.dump();
        assertTrue(screen, screen.contains("0/3 friends helped\n3 more friend(s) and it is yours\nInvite friends"));
        List<Map<String, Object>> stored = server.assists("perks13a@example.com");
        // The server recorded an assist for product 3006 when that product was chosen.
        assertEquals(3006L, ((Number) stored.get(0).get("productId")).longValue());

        phone.click("ll_get_coin");
        String shared = phone.asked().toString();
        // The share targets the WhatsApp package. The link inside it is percent-encoded (%2F for
        // the slash) and ends in the new assist's id.
        assertTrue(shared, shared.contains("package=com.whatsapp") && shared.contains("d.shop.example%2Fa" + stored.get(0).get("id")));
    }

    @Test
    public void aFriendsHelpIsRecordedAndShownOnce() {
        server.addUser("perks13b@example.com", "pass1234", "");
        // perks13c logs in after this assist exists, so it opens another user's invitation.
        long id = server.startAssist("perks13b@example.com", 3004);
        logInAs("perks13c@example.com");
        openInvitation(id);
        assertTrue(phone.dump().contains("Help perks13b\nI want one too"));

        phone.click("ll_get_coin");
        assertTrue(phone.toasts().toString(), phone.toasts().contains("toast: You helped perks13b"));
        String screen = phone.dump();
        assertTrue(screen, screen.contains("1/3 friends helped"));
        assertTrue(screen, screen.contains("Friends who helped\nperks13c\nhelped"));
        // The help prompt no longer shows after helping, and the server keeps exactly one helper.
        assertTrue(!screen.contains("Help perks13b\n"));
        List<?> helpers = (List<?>) server.assists("perks13b@example.com").get(0).get("helpers");
        assertEquals(1, helpers.size());
    }

    @Test
    public void onceEveryFriendHelpedTheProductChecksOutForFree() {
        server.addUser("perks13e@example.com", "pass1234", "");
        server.addUser("perks13f@example.com", "pass1234", "");
        server.addUser("perks13g@example.com", "pass1234", "");
        logInAs("perks13d@example.com");
        // Recording three helpers up front gives 3/3, the full count, without any taps.
        long id = server.startAssist("perks13d@example.com", 3006, "perks13e@example.com", "perks13f@example.com", "perks13g@example.com");
        openInvitation(id);
        assertTrue(phone.dump().contains("3/3 friends helped"));

        phone.click("Take it for free");
        phone.waitMs(1000);
        phone.click("product_confirm_buy_btn");
        phone.waitMs(2000);
        assertEquals(CartCheckOutT.class, phone.current().getClass());
        String screen = phone.dump();
        assertTrue(screen, screen.contains("Wired earphones with mic"));
        // The free product leaves an item total of GH₵ 0.00.
        assertTrue(screen, screen.contains("Items\nGH₵ 0.00"));
    }
}
