/*
 * Tests the order list and the order detail screens against the server's orders of the seed user.
 * Most tests open the list through a Me-tab shortcut with openOrders, act by visible label or view
 * id, then check both the dump and the stored order, looked up by product name with order().
 * Status values seen are 10 while pending, 40 after receipt is confirmed and 50 once cancelled.
 * The date filter is driven by calling onFilterChange directly with ISO dates computed in UTC. The
 * cancel test places an order of its own, so the seed's pending order is only ever left pending.
 */
package com.jaldalio.lite.t.m3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.m0.CartCheckOutT;
import com.jaldalio.lite.t.m0.ShoppingCartT;

import org.junit.Test;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The seed user's orders (one in each status, data/orders.json) from the Me tab's order shortcuts: the status
 * tabs and the date filter, an order's detail, cancel, confirm receipt, buy again and delete.
 */
public class MyOrdersTest extends AppTest {

    /** Logs in through the Me tab and opens the order list from one of its order shortcuts. */
    private void openOrders(String shortcut) {
        // The Me tab is tapped twice: once to reach its login entry, then again after logIn to
        // bring it in front before the shortcut.
        startApp();
        phone.click("tab_jaldalio_layout");
        phone.click(phone.current().getString(R.string.settings_login_register));
        logIn();
        phone.click("tab_jaldalio_layout");
        phone.click(shortcut);
        // Each shortcut must open the same list screen; the tab it lands on is checked by the
        // tests.
        assertEquals(MyOrderLT.class, phone.current().getClass());
    }

    private String label(int id) {
        // Strings are read through the current screen so they match what the app shows.
        return phone.current().getString(id);
    }

    private Map<String, Object> order(String productName) {
        for (Map<String, Object> o : server.orders(ACCOUNT)) {
            // The items list is matched in its map string form, e.g. "productName=Floral maxi
            // dress"; the first order matching wins.
            if (String.valueOf(o.get("items")).contains("productName=" + productName)) return o;
        }
        // Failing loudly here names the missing product instead of a later null dereference.
        throw new AssertionError("no order of " + productName);
    }

    private static long status(Map<String, Object> o) {
        // Read through Number so any boxed integer type the server keeps compares as a long.
        return ((Number) o.get("status")).longValue();
    }

    @Test
    public void eachTabListsItsStatusAndTheDateFilterNarrowsThem() {
        openOrders("m3_order_pendding_btn_layout");
        String pending = phone.dump();
        assertTrue(pending.contains("Ankara print maxi dress"));
        assertFalse(pending.contains("Laptop travel backpack"));

        phone.click(label(R.string.order_list_in_transit));
        String transit = phone.dump();
        // The status line sits directly above the product name in the dump.
        assertTrue(transit.contains("Shipped\nLaptop travel backpack"));
        assertFalse(transit.contains("Ankara print maxi dress"));

        phone.click(label(R.string.order_list_all));
        assertTrue(phone.dump().contains("Ankara print maxi dress"));
        assertTrue(phone.dump().contains("Leather tote handbag"));
        // The date filter's confirm reports the range picked: orders since two days ago.
        ((MyOrderLT) phone.current()).onFilterChange(LocalDate.now(ZoneOffset.UTC).minusDays(2).toString(), "");
        // Only a start date is given, two days before today in UTC; the empty end leaves the range
        // open.
        phone.waitMs(500);
        String recent = phone.dump();
        assertTrue(recent.contains("Ankara print maxi dress"));
        // The tote order is older than two days, so the filter drops it.
        assertFalse(recent.contains("Leather tote handbag"));
    }

    @Test
    public void detailShowsItemsAmountsAddressAndTheActionsItsStatusAllows() {
        openOrders("m3_order_in_transit_btn_layout");
        phone.click("Laptop travel backpack");
        assertEquals(CartOrderDetail.class, phone.current().getClass());
        String detail = phone.dump();
        // The order number shown must be the server's orderNo for that order.
        assertTrue(detail.contains("Shipped\n" + label(R.string.order_detail_order_no) + ": " + order("Laptop travel backpack").get("orderNo")));
        assertTrue(detail.contains("Ama Mensah\n241234567\nHouse 12, Oxford Street, Osu, Accra"));
        assertTrue(detail.contains("Laptop travel backpack\nBlack\nGH₵ 330.00\nx1"));
        assertTrue(detail.contains("Total\nGH₵ 354.00"));
        assertTrue(detail.contains(label(R.string.order_detail_confirm_received)));
        assertFalse(detail.contains(label(R.string.buy_again_txt)));
        // A shipped order offers confirm receipt only: no buy again and no cancel button at all.
        assertTrue(phone.find("cancel_btn") == null);
    }

    @Test
    public void cancelWithAReasonCancelsTheOrder() {
        startApp();
        phone.click("tab_jaldalio_layout");
        phone.click(phone.current().getString(R.string.settings_login_register));
        logIn();
        // An order of this test's own, placed as checkout places it.
        HashMap<String, Object> placed = new HashMap<>();
        // The request map is passed on as it stands; the key name and value format are the ones
        // checkout sends.
        placed.put("skuSelected292", "100301:1");
        placed.put("shippingAddressId", 50001);
        placed.put("createOrderFrom", 1);
        // Asserting success stops the test at once if the order could not be created.
        assertTrue(HttpService.createOrder(placed).isSuccess());
        phone.click("tab_jaldalio_layout");
        phone.click("m3_order_pendding_btn_layout");
        phone.click("Sequin party dress");
        phone.click("cancel_btn");
        // Closing the reason picker without a reason leaves the order as it was.
        phone.click("item_popupwindows_cancel");
        // Closing the picker sent nothing, so the order is still pending (10).
        assertEquals(10, status(order("Sequin party dress")));

        phone.click("cancel_btn");
        phone.click("I no longer need it");
        assertTrue(phone.dump().contains("Cancelled\n" + label(R.string.order_detail_order_no)));
        assertTrue(phone.dump().contains("Cancelled,I no longer need it"));
        assertEquals(50, status(order("Sequin party dress")));
        // The chosen reason is stored as its code; String.valueOf covers a number or a string.
        assertEquals("3", String.valueOf(order("Sequin party dress").get("cancelReason")));
    }

    @Test
    public void theCardsCancelOpensTheReasonPicker() {
        openOrders("m3_order_pendding_btn_layout");
        phone.click(label(R.string.cancel_txt));
        assertTrue(phone.dump().contains("I no longer need it"));
        phone.back();
        // Backing out of the card's picker leaves the seed order pending.
        assertEquals(10, status(order("Ankara print maxi dress")));
    }

    @Test
    public void confirmReceiptMovesTheOrderToPendingReview() {
        openOrders("m3_order_in_transit_btn_layout");
        phone.click("Leather tote handbag");
        phone.click(label(R.string.order_detail_confirm_received));
        // The confirm dialog's own button sends the receipt.
        phone.click(label(R.string.package_received_txt));
        assertTrue(phone.toasts().contains("toast: Receipt confirmed"));
        assertTrue(phone.dump().contains("Delivered\n" + label(R.string.order_detail_order_no)));
        assertEquals(40, status(order("Leather tote handbag")));

        phone.back();
        // After receipt the order moves to the feedback tab of the list.
        phone.click(label(R.string.order_list_feedback));
        assertTrue(phone.dump().contains("Leather tote handbag"));
    }

    @Test
    public void buyAgainPutsTheItemsInTheCart() {
        openOrders("m3_order_completed_btn_layout");
        phone.click("Floral maxi dress");
        // The button drops a second tap within 600 ms of the last one (the picture library's double-tap guard).
        phone.waitMs(700);
        phone.click("buy_again_txt");
        assertTrue(phone.dump().contains("Buy these items again\nFloral maxi dress\nRed / S\nx2\nMini crossbody handbag"));
        phone.click("add_cart_txt");
        assertEquals(ShoppingCartT.class, phone.current().getClass());
        assertTrue(phone.dump().contains("Floral maxi dress"));
        List<?> cart = (List<?>) server.userState(ACCOUNT).get("cart");
        assertTrue(String.valueOf(cart).contains("skuId=100101"));
        // Both SKUs of the completed order land in the server cart.
        assertTrue(String.valueOf(cart).contains("skuId=100601"));
    }

    @Test
    public void buyNowInTheBuyAgainDialogOpensCheckoutWithTheItems() {
        openOrders("m3_order_completed_btn_layout");
        phone.click("Floral maxi dress");
        phone.waitMs(700);
        phone.click("buy_again_txt");
        // Buy now skips the cart and opens checkout with the order's items.
        phone.click("buy_txt");
        assertEquals(CartCheckOutT.class, phone.current().getClass());
        assertTrue(phone.dump().contains("Floral maxi dress"));
    }

    @Test
    public void deleteHidesTheOrderFromTheList() {
        openOrders("m3_order_pendding_btn_layout");
        phone.click(label(R.string.order_list_all));
        // Orders placed more than a month ago: the seed's cancelled one.
        ((MyOrderLT) phone.current()).onFilterChange("", LocalDate.now(ZoneOffset.UTC).minusDays(30).toString());
        phone.waitMs(500);
        assertTrue(phone.dump().contains("Canvas school backpack"));
        phone.click(label(R.string.delete_txt));
        phone.click(label(R.string.confirm_txt));
        assertTrue(phone.toasts().contains("toast: " + label(R.string.delete_success_txt)));
        assertFalse(phone.dump().contains("Canvas school backpack"));
        // Deleting hides the order instead of removing it: the server still holds it, flagged
        // hidden.
        assertEquals(true, order("Canvas school backpack").get("hidden"));
    }
}
