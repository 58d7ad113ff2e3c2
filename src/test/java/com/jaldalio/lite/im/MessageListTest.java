package com.jaldalio.lite.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.android.widgets.pullrefresh.PullToRefreshListView;
import com.jaldalio.lite.R;
import com.jaldalio.lite.bean.greendao.MessageBeanDao;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.m0.MessageListT;
import com.jaldalio.lite.t.m0.ProductDTNew;
import com.jaldalio.lite.t.m2.MsgLT;
import com.jaldalio.lite.t.m3.CouponLT;
import com.jaldalio.lite.t.util.greendao.GreenDaoUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;

/** The message center's notifications (MessageListT) and message groups (MsgLT), for a user of the test's own. */
public class MessageListTest extends AppTest {

    private void openMessageCenter(String account) {
        server.addUser(account, "pass1234", "");
        startApp();
        phone.click("tab_jaldalio_layout");
        phone.click("m3_header_login_reg");
        logIn(account, "pass1234");
        phone.click("tab_home_layout");
        phone.click("navi_right_main_layout");
        phone.waitMs(1000);
    }

    private static boolean read(List<Map<String, Object>> msgs, String title) {
        // Returns the read flag of the first message with that title, and fails with the whole
        // list when no message has that title.
        for (Map<String, Object> m : msgs) if (title.equals(m.get("title"))) return Boolean.TRUE.equals(m.get("read"));
        throw new AssertionError("no message " + title + " in " + msgs);
    }

    @Test
    public void aNoticeTappedIsReadAndRoutedAndOneSwipedAwayIsDeleted() {
        openMessageCenter("msgs13a@example.com");
        phone.click("msg_notice_layout");
        phone.waitMs(1500);
        assertEquals(MessageListT.class, phone.current().getClass());
        String screen = phone.dump();
        // In the dump, a "New" line right after a title marks that row as unread.
        assertTrue(screen, screen.contains("Coupons are waiting\nNew\n"));

        // actionType 3 opens the coupons; the server keeps the notice as read.
        phone.click("Coupons are waiting");
        phone.waitMs(1000);
        assertEquals(CouponLT.class, phone.current().getClass());
        assertTrue(read(server.appMessages("msgs13a@example.com", 3), "Coupons are waiting"));
        phone.back();
        assertFalse(phone.dump().contains("Coupons are waiting\nNew"));

        // The row's delete button (under the swiped row) removes it here and on the server.
        phone.click("ll_menu#2");
        phone.waitMs(500);
        assertFalse(phone.dump().contains("Back in stock"));
        // After the deletion the server keeps exactly one message in that list.
        assertEquals(1, server.appMessages("msgs13a@example.com", 3).size());
    }

    @Test
    public void aPushedPromotionIsStoredAndShownOnItsTab() {
        openMessageCenter("msgs13b@example.com");
        // The pushed message's id is the key that the database lookup below uses.
        phone.push("arrived", "Weekend picks", "Party dresses are in", "{\"msgType\":7,\"id\":9713,\"day\":3}");
        phone.click("msg_notice_layout");
        phone.waitMs(1000);
        phone.click("feedback_layout");
        String screen = phone.dump();
        assertTrue(screen, screen.contains("Weekend picks\nNew\n"));
        assertTrue(screen, screen.contains("Party dresses are in"));

        // Tapping it marks the stored row read.
        phone.click("Weekend picks");
        // After the tap, the stored row's read flag is 1.
        assertEquals(1, (int) GreenDaoUtils.getmDaoSession().getMessageBeanDao().queryBuilder()
                .where(MessageBeanDao.Properties.Id.eq(9713L)).unique().getIsRead());
    }

    @Test
    public void aListArrivingAfterATabSwitchStaysOnItsOwnTab() {
        openMessageCenter("msgs13d@example.com");
        phone.push("arrived", "Weekend picks", "Party dresses are in", "{\"msgType\":7,\"id\":9714,\"day\":3}");
        phone.click("msg_notice_layout");
        phone.waitMs(1000);
        phone.click("feedback_layout");
        // The orders tab is chosen and left for the promotions before its (empty) list arrives.
        Activity screen = phone.current();
        // Both clicks run straight after each other with no wait, so the orders list is still on
        // its way when the promotions tab comes back.
        screen.findViewById(R.id.order_layout).performClick();
        screen.findViewById(R.id.feedback_layout).performClick();
        phone.waitMs(1000);
        String shown = phone.dump();
        // The promotion is still shown, so the late orders list did not replace it.
        assertTrue(shown, shown.contains("Weekend picks"));
    }

    @Test
    public void aTabLoadedFurtherAfterATabSwitchShowsEachMessageOnce() {
        openMessageCenter("msgs13e@example.com");
        server.addAddress("msgs13e@example.com", "12 Oxford Street");
        List<?> addresses = (List<?>) server.userState("msgs13e@example.com").get("addresses");
        // 25 orders, so the orders tab has two pages of 20.
        HashMap<String, Object> order = new HashMap<>();
        order.put("skuSelected292", "100106:1");
        // The new orders ship to the last address in the account's list.
        order.put("shippingAddressId", ((Map<?, ?>) addresses.get(addresses.size() - 1)).get("id"));
        order.put("createOrderFrom", 1);
        // The orders are made straight through HttpService rather than the screens, and each one
        // must succeed. 25 orders give one full page of 20 and a second page of 5.
        for (int i = 0; i < 25; i++) assertTrue(HttpService.createOrder(order).isSuccess());
        phone.click("msg_notice_layout");
        phone.waitMs(1000);
        phone.click("order_layout");
        ListView list = ((PullToRefreshListView) phone.find("pull_to_refresh_listview")).getRefreshableView();
        // The second page, then the logistics tab and back, then the end of the list once more.
        list.setSelection(list.getCount() - 1);
        phone.swipeUp("pull_to_refresh_listview");
        phone.click("logistics_layout");
        phone.click("order_layout");
        list.setSelection(list.getCount() - 1);
        phone.swipeUp("pull_to_refresh_listview");
        Set<Long> shown = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            // Only JSONObject rows are counted. A second row with the same id makes add return
            // false and fails with that row.
            if (row instanceof JSONObject) assertTrue(row.toString(), shown.add(((JSONObject) row).optLong("id")));
        }
        // Exactly 25 distinct ids means no order is missing and none is listed twice.
        assertEquals(25, shown.size());
    }

    @Test
    public void aGroupListsItsMessagesAndATapRoutesOnItsActionType() {
        openMessageCenter("msgs13c@example.com");
        phone.click("msg_jaldalio_layout");
        phone.waitMs(1500);
        assertEquals(MsgLT.class, phone.current().getClass());
        String screen = phone.dump();
        assertTrue(screen, screen.contains("Back in stock\nNew\n"));

        // actionType 6: the product named by actionParam.
        phone.click("Back in stock");
        phone.waitMs(1500);
        assertEquals(ProductDTNew.class, phone.current().getClass());
        // The product screen opened shows the product the message named.
        assertTrue(phone.dump().contains("Bluetooth earbuds"));
    }
}
