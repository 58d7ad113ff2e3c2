/*
 * Covers four payment methods offered after checkout, each starting from toPayMethods. That helper
 * seeds a fresh account with an address and one cart item, logs in, checks out and confirms, so
 * the method list is showing. Each test then picks a method, confirms, and checks the screen it
 * reaches and the single order the server recorded for that account: its payType, its status, and
 * the transaction or reference number the screen shows. The bank transfer test also checks that a
 * code is refused without a mobile number and that a wrong code is rejected before the right one
 * is accepted.
 */
package com.jaldalio.lite.t.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.m3.MyOrderLT;
import com.jaldalio.lite.t.sub.WebViewActivity;

import org.junit.Test;

import java.util.Map;

/**
 * Each way the checkout's pay dialog pays a new order, as payOrder's answer (computed from the pay type) leads:
 * the bank card's pay page (H5), the bank transfer's verification code (VERIFICATION), K-Pay's result page, and cash on
 * delivery straight to the order list. The pay server stand-in answers "not paid" throughout.
 */
public class PayWaysTest extends AppTest {

    @Test
    public void bankCardOpensThePayPageOfTheTransaction() {
        // A separate account per test keeps server.orders(account).get(0) pointing at the one
        // order this test places.
        String account = "pay-card@example.com";
        toPayMethods(account);
        phone.click("Bank card");
        phone.click("payment_confirm_layout");
        assertEquals(WebViewActivity.class, phone.current().getClass());
        Map<String, Object> order = server.orders(account).get(0);
        assertEquals(40L, ((Number) order.get("payType")).longValue());
        assertEquals(10L, ((Number) order.get("status")).longValue());
        String dump = phone.dump();
        // The dump is passed as the assertion message, so a failure shows what the web view was
        // given; the page URL carries the order's transactionNo.
        assertTrue(dump, dump.contains("web: http://127.0.0.1:8421/pay/page?transactionNo=" + order.get("transactionNo")));
    }

    @Test
    public void bankTransferAsksForTheCodeTheBankSentThenBackGoesToTheOrderList() {
        String account = "pay-transfer@example.com";
        toPayMethods(account);
        phone.click("Bank transfer with code");
        phone.click("payment_confirm_layout");
        assertEquals(PayOrderT.class, phone.current().getClass());
        // The code's own check: no number, no code.
        phone.click("Get code");
        assertTrue(phone.toasts().contains("toast: Please enter your Mobile Number"));
        phone.type("mobile_number_et", "241234567");
        phone.click("Get code");
        assertTrue(phone.dump().contains("Your bank has sent a verification code to your account by SMS or email."));
        phone.back();
        String code = server.lastCode(account);
        // Picks a wrong code that can never equal the one the server sent: 111111 if the sent code
        // is 000000, otherwise 000000.
        phone.type("verify_code_et", "000000".equals(code) ? "111111" : "000000");
        phone.click("request_payment_btn");
        assertTrue(phone.toasts().contains("toast: The verification code is not correct"));
        phone.type("verify_code_et", code);
        phone.click("request_payment_btn");
        assertTrue(phone.dump().contains("Approve the payment on your phone"));
        assertEquals(10L, ((Number) server.orders(account).get(0).get("status")).longValue());

        // Leaving the pay screen by the left header button lands on the order list, where the
        // unpaid order is shown under Pending payment.
        phone.click("navi_left_layout");
        assertEquals(MyOrderLT.class, phone.current().getClass());
        assertTrue(phone.dump().contains("Pending payment\nMini party speaker"));
    }

    @Test
    public void kPayShowsThePayResultPage() {
        String account = "pay-kpay@example.com";
        toPayMethods(account);
        phone.click("K-Pay");
        phone.click("payment_confirm_layout");
        assertEquals(PayOrderT.class, phone.current().getClass());
        Map<String, Object> order = server.orders(account).get(0);
        assertEquals(20L, ((Number) order.get("payType")).longValue());
        String dump = phone.dump();
        assertTrue(dump, dump.contains("Total GH₵ 468.00\n" + order.get("payRefNo")));
    }

    @Test
    public void cashOnDeliveryGoesStraightToTheOrderList() {
        String account = "pay-cash@example.com";
        toPayMethods(account);
        // No method is tapped here, so confirming uses the list's preselected method; the test
        // relies on that being cash on delivery.
        phone.click("payment_confirm_layout");
        assertEquals(MyOrderLT.class, phone.current().getClass());
        assertTrue(phone.dump().contains("To be shipped\nMini party speaker"));
        Map<String, Object> order = server.orders(account).get(0);
        assertEquals(10L, ((Number) order.get("payType")).longValue());
        assertEquals(20L, ((Number) order.get("status")).longValue());
    }

    /** A new user with an address and the speaker in the cart logs in, checks out and places the order. */
    private void toPayMethods(String account) {
        server.addUser(account, "pass1234", "");
        server.addAddress(account, "3 Ring Road");
        server.addToCart(account, 300801, 1);
        startApp();
        phone.click("tab_cart_layout");
        logIn(account, "pass1234");
        checkOutCart();
        phone.click("product_checkout_confirm_btn");
        // Makes sure the method list, with the bank transfer row and its subtitle, is on screen
        // before each test taps a row.
        assertTrue(phone.dump().contains("Bank transfer with code\nA verification code by SMS"));
    }
}
