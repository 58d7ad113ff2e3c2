/*
 * Signs in, has a shop send a chat message while the home tab shows, then opens the message center
 * and checks that the shop's row shows that message as its latest.
 */
package com.jaldalio.lite.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.ChatMessageListT;

import org.junit.Test;

/** The message center lists each chat with a shop and its last message. */
public class MessageCenterTest extends AppTest {

    @Test
    public void listsTheChatsWithShops() throws Exception {
        startApp();
        phone.click("tab_jaldalio_layout");
        phone.click("m3_header_login_reg");
        logIn();
        phone.click("tab_home_layout");
        phone.shopSays(1, 10001, "New dresses arrived today.");
        phone.click("navi_right_main_layout");
        // The list fills in after the screen opens, so the wait comes before the screen is
        // checked.
        phone.waitMs(1000);
        assertEquals(ChatMessageListT.class, phone.current().getClass());
        String screen = phone.dump();
        assertTrue(screen, screen.contains("Accra Fashion House\nNew dresses arrived today."));
    }
}
