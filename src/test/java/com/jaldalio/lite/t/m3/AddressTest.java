package com.jaldalio.lite.t.m3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaldalio.lite.R;
import com.jaldalio.lite.host.AppTest;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** The address list from the settings, a new address with the city, district and area pickers, default and edit. */
public class AddressTest extends AppTest {

    @Test
    public void addsSetsDefaultAndEditsAnAddressOnTheServer() {
        startApp();
        phone.click("tab_cart_layout");
        logIn();
        // The app goes on to the cart 200 ms after the login; the next tab is tapped after that.
        phone.waitMs(300);
        phone.click("tab_jaldalio_layout");
        phone.click("m3_header_set_btn");
        phone.click(phone.current().getString(R.string.settings_address_management));
        assertEquals(AddressLT.class, phone.current().getClass());
        assertTrue(phone.dump().contains("House 12, Oxford Street\nAccra Osu Oxford Street"));

        // A save with the required fields empty shows the screen's own message and stores nothing.
        phone.click("navi_right_layout");
        assertEquals(AddressDT.class, phone.current().getClass());
        phone.click("address_save_btn");
        assertTrue(phone.toasts().contains("toast: " + phone.current().getString(R.string.please_complete_the_address_txt)));
        phone.type("address_first_name_et", "Kofi");
        phone.type("address_last_name_et", "Boateng");
        phone.type("address_phone_et", "201112223");
        phone.type("address_info_et", "5 Liberation Road");
        phone.click("address_city_txt");
        phone.click("Kumasi");
        phone.click("Adum");
        phone.click("Adum Centre");
        phone.click("address_save_btn");
        assertEquals(AddressLT.class, phone.current().getClass());
        assertTrue(phone.dump().contains("Kofi Boateng\n201112223\n5 Liberation Road\nKumasi Adum Adum Centre"));
        Map<String, Object> added = address("5 Liberation Road");
        assertEquals("Adum Centre", added.get("area"));
        assertEquals(42L, ((Number) added.get("cityId")).longValue());

        // Ticking "default" on the new row makes it the default on the server; edit changes its street.
        phone.click("default_address_layout#2");
        assertEquals(false, address("House 12, Oxford Street").get("isDefault"));
        assertEquals(true, address("5 Liberation Road").get("isDefault"));
        phone.click("edit_layout#2");
        phone.type("address_info_et", "7 Liberation Road");
        phone.click("address_save_btn");
        assertEquals(true, address("7 Liberation Road").get("isDefault"));
        assertTrue(phone.dump().contains("7 Liberation Road"));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> address(String street) {
        for (Map<String, Object> a : (List<Map<String, Object>>) server.userState(ACCOUNT).get("addresses")) {
            if (street.equals(a.get("addressInfo"))) {
                return a;
            }
        }
        return null;
    }
}
