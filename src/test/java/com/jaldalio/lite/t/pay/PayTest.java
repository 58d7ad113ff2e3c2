package com.jaldalio.lite.t.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.jaldalio.lite.host.AppTest;

import org.junit.After;
import org.junit.Test;

import stubserver.ShopServer;

/**
 * Paying a new order by mobile money answers USSD and opens the pay screen; after the payment request the pay
 * server says "not paid"; only this test switches the pay server stand-in to paid, and the screen's next status check
 * shows the paid result.
 */
public class PayTest extends AppTest {

    @Test
    public void mobileMoneyIsNotPaidUntilTheTestSwitchesThePayServer() throws Exception {
        server.addToCart(ACCOUNT, 300601, 1);
        startApp();
        phone.click("tab_cart_layout");
        logIn();
        checkOutCart();
        phone.click("product_checkout_confirm_btn");
        phone.click("Mobile Money");
        phone.click("payment_confirm_layout");
        assertEquals(PayOrderT.class, phone.current().getClass());
        phone.type("mobile_number_et", "241234567");
        phone.click("request_payment_btn");
        assertTrue(phone.dump().contains("Approve the payment on your phone"));
        phone.click("request_completed_layout");
        assertTrue(phone.toasts().contains("toast: We have not received your payment yet"));
        assertEquals(10L, ((Number) server.orders(ACCOUNT).get(0).get("status")).longValue());

        // The screen asks the pay server every 8 s; once paid, it confirms the order and shows the paid result.
        setPaid(true);
        try {
            Thread.sleep(8500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        phone.waitMs(500);
        assertTrue(phone.dump().contains("Payment successful"));
        assertEquals(20L, ((Number) server.orders(ACCOUNT).get(0).get("status")).longValue());
    }

    @After
    public void notPaidAgain() throws Exception {
        setPaid(false);
    }

    /** The test's own switch of the billing stand-in's answer (no code outside the tests can turn it to paid). */
    private static void setPaid(boolean value) throws Exception {
        java.lang.reflect.Field paid = ShopServer.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.set(null, value);
    }
}
