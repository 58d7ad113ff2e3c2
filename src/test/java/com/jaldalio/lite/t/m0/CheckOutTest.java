package com.jaldalio.lite.t.m0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.ui.PickupStationActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/**
 * G2 and G4: checkout from the cart tab with a voucher code and a pickup station chosen on the station page; createOrder
 * stores the order and empties the cart.
 */
public class CheckOutTest extends AppTest {

    @Test
    public void placesAnOrderFromTheTickedItemsWithSelfPickup() {
        server.addToCart(ACCOUNT, 300801, 1);
        startApp();
        phone.click("tab_cart_layout");
        logIn();
        phone.waitMs(300);
        if (!((CheckBox) phone.find("all_chekbox")).isChecked()) {
            phone.click("all_chekbox");
        }
        phone.click("product_checkout_btn");
        assertEquals(CartCheckOutT.class, phone.current().getClass());
        Map<String, Object> address = defaultAddress();
        assertTrue(phone.dump().contains((String) address.get("addressInfo")));

        phone.type("voucher_code_et", "JALDA5");
        phone.click("voucher_code_apply_layout");
        assertTrue(phone.dump().contains("Code applied: -GH₵ 12.00"));
        // G4: self-pickup opens the station page with the stations of the address's city; the chosen one comes back.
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
