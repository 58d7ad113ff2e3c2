package com.jaldalio.lite.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.AppCc;
import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.m0.JaldalioChatT;
import com.jaldalio.lite.ui.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** The chat with a shop over the chat server stand-in (socket.io). */
public class ChatTest extends AppTest {

    private void openChat() throws Exception {
        startApp();
        phone.click("tab_jaldalio_layout");
        phone.click("m3_header_login_reg");
        logIn();
        phone.click("tab_home_layout");
        phone.click("Accra Fashion House");
        phone.click("whatsapp_img");
        assertEquals(JaldalioChatT.class, phone.current().getClass());
        phone.sleep(1500);
    }

    /** A text goes out over the socket, the shop's answer comes back; both are the frame's stored history. */
    @Test
    public void chatWithAShop() throws Exception {
        openChat();
        phone.type("input_et", "Is the wrap dress in size M?");
        phone.click("tv_send_text");
        phone.shopSays(1, 10001, "Yes, size M is in stock.");
        String screen = phone.dump();
        assertTrue(screen, screen.contains("Is the wrap dress in size M?\n") && screen.contains("Yes, size M is in stock."));
        List<Map<String, Object>> chat = server.chat(ACCOUNT);
        Map<String, Object> asked = chat.get(chat.size() - 2), answered = chat.get(chat.size() - 1);
        assertEquals("Is the wrap dress in size M?", asked.get("messageText"));
        assertEquals(false, asked.get("isShowOnTheLeft"));
        assertEquals("F10001-1", answered.get("frameId"));
        assertEquals(true, answered.get("isShowOnTheLeft"));

        // Opened again, the chat shows its history from the server.
        phone.back();
        phone.click("whatsapp_img");
        assertTrue(phone.dump().contains("Yes, size M is in stock."));
    }

    /** The pickers search the store's products by a word (search button) and the orders by a number (keyboard key). */
    @Test
    public void productAndOrderFoundInPickers() throws Exception {
        openChat();
        phone.click("more_button");
        phone.click("product_layout");
        phone.type("search_input_et", "tote");
        phone.click("search_txt");
        String found = phone.dump();
        assertTrue(found, found.contains("Leather tote handbag") && !found.contains("Ankara"));
        phone.back();
        phone.click("order_layout");
        phone.type("search_input_et", "SO700004");
        phone.enter("search_input_et");
        found = phone.dump();
        assertTrue(found, found.contains("SO700004") && !found.contains("SO700005"));
    }

    /** A message while on the main screen sets the unread mark; JPush's reconnect broadcast reconnects. */
    @Test
    public void unreadMarkAndReconnect() throws Exception {
        openChat();
        phone.back();
        phone.back();
        assertEquals(MainActivity.class, phone.current().getClass());
        AppCc.setSp("SP_SHOW_UNREAD_COUNT_MESSAGE", false);
        phone.shopSays(1, 10001, "Your dress has shipped.");
        assertTrue(AppCc.getSp("SP_SHOW_UNREAD_COUNT_MESSAGE", false));
        assertTrue(phone.find("msg_unread_count_btn").isShown());

        EasySocket.getInstance().disConnectSocket();
        phone.sleep(300);
        assertFalse(EasySocket.getInstance().isSocketConnected());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.jpush.android.intent.CONNECTION")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("cn.jpush.android.CONNECTION_CHANGE", true));
        phone.sleep(1500);
        assertTrue(EasySocket.getInstance().isSocketConnected());
    }
}
