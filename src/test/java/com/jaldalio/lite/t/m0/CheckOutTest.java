package com.jaldalio.lite.t.m0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.jaldalio.lite.R;
import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.m3.AddressDT;
import com.jaldalio.lite.ui.PickupStationActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/**
 * Checkout from the cart tab with a voucher code and a pickup station chosen on the station page; createOrder
 * stores the order and empties the cart.
 */
public class CheckOutTest extends AppTest {

    @Test
    public void placesAnOrderFromTheTickedItemsWithSelfPickup() {
        server.addToCart(ACCOUNT, 300801, 1);
        startApp();
        phone.click("tab_cart_layout");
        logIn();
        checkOutCart();
        assertEquals(CartCheckOutT.class, phone.current().getClass());
        Map<String, Object> address = defaultAddress();
        assertTrue(phone.dump().contains((String) address.get("addressInfo")));

        phone.type("voucher_code_et", "JALDA5");
        phone.click("voucher_code_apply_layout");
        assertTrue(phone.dump().contains("Code applied: -GH₵ 12.00"));
        // Self-pickup opens the station page with the stations of the address's city; the chosen one comes back.
        phone.click("Self-pickup");
        assertEquals(PickupStationActivity.class, phone.current().getClass());
        boolean accra = ((Number) address.get("cityId")).longValue() == 41;
        String station = accra ? "Osu Pickup Point" : "Adum Pickup Point";
        assertTrue(phone.dump().contains(accra ? "East Legon Pickup Point" : "22 Prempeh II Street, Adum, Kumasi"));
        phone.click(station);
        assertEquals(CartCheckOutT.class, phone.current().getClass());
        assertTrue(phone.dump().contains("Self-pickup\n" + station));
        phone.click("product_checkout_confirm_btn");

        // The order is on the server with the station and the voucher; the cart no longer holds the speaker.
        Map<String, Object> order = server.orders(ACCOUNT).get(0);
        assertEquals("JALDA5", order.get("voucherCode"));
        assertEquals(2L, ((Number) order.get("takingWayType")).longValue());
        assertTrue(((Number) order.get("selfPickupAddressId")).longValue() > 0);
        for (Object line : (List<?>) server.userState(ACCOUNT).get("cart")) {
            assertTrue(((Number) ((Map<?, ?>) line).get("skuId")).longValue() != 300801);
        }
        // The pay methods from getCanUsePayType follow.
        assertTrue(phone.dump().contains("Cash on delivery\nPay when your parcel arrives"));
    }

    @Test
    public void theCouponPickerTakesTheWelcomeCouponTheUserHolds() {
        String account = "checkout-coupon@example.com";
        logInWithCart(account, true);
        // The picker lists the welcome coupon every new user holds (GH₵ 36 off orders over GH₵ 120); it is taken off.
        phone.click("select_coupon_layout");
        assertTrue(phone.dump().contains("36.00\nGH₵\nOrders over GH₵ 120.00"));
        phone.click("Orders over GH₵ 120.00");
        assertTrue(phone.dump().contains("Coupons\n-GH₵ 36.00\nPayment method\nGH₵ 432.00"));
        phone.click("product_checkout_confirm_btn");
        Map<String, Object> order = server.orders(account).get(0);
        assertEquals(List.of(9001L), longs((List<?>) order.get("usedCoupons")));
        assertEquals(36.0, ((Number) order.get("totalUsd")).doubleValue(), 0.001);
    }

    @Test
    public void withNoAddressTheCodeSendsTheUserToAddOne() {
        String account = "checkout-noaddress@example.com";
        logInWithCart(account, false);
        assertTrue(phone.dump().contains("Checkout\nAdd a delivery address"));
        phone.click("product_checkout_confirm_btn");
        assertTrue(phone.dump().contains(phone.current().getString(R.string.no_address_txt)));
        phone.click(phone.current().getString(R.string.add_now_txt));
        assertEquals(AddressDT.class, phone.current().getClass());
    }

    /** A new user (with an address or not) with the speaker in the cart logs in and checks it out. */
    private void logInWithCart(String account, boolean address) {
        server.addUser(account, "pass1234", "");
        if (address) {
            server.addAddress(account, "3 Ring Road");
        }
        server.addToCart(account, 300801, 1);
        startApp();
        phone.click("tab_cart_layout");
        logIn(account, "pass1234");
        checkOutCart();
        assertEquals(CartCheckOutT.class, phone.current().getClass());
    }

    private static List<Long> longs(List<?> values) {
        List<Long> out = new java.util.ArrayList<>();
        for (Object v : values) {
            out.add(((Number) v).longValue());
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> defaultAddress() {
        for (Map<String, Object> a : (List<Map<String, Object>>) server.userState(ACCOUNT).get("addresses")) {
            if (Boolean.TRUE.equals(a.get("isDefault"))) {
                return a;
            }
        }
        return null;
    }
}
