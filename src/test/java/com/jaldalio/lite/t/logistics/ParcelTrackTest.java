/*
 * Logs in as the seed user and follows the parcel of the shipped order. The path runs from the
 * in-transit order list to the parcel list and its trace, then on to the logistics tips, the
 * late-delivery sheet and a logistics claim. A page link naming only the order also leads to the
 * same parcel list. openParcel is the shared path to the trace screen and returns the express
 * number. shipped finds that order among the server's orders, so expected texts can be built from
 * its id and order number.
 */
package com.jaldalio.lite.t.logistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaldalio.lite.R;
import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.m3.MyOrderLT;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/**
 * The seed user's shipped order (shipped six days ago, a day later than promised): its parcels and their trace
 * from the order list, the logistics tips, the late-delivery sheet and a claim about the parcel.
 */
public class ParcelTrackTest extends AppTest {

    /** Logs in through the Me tab, opens the in-transit orders and the shipped order's parcel. */
    private String openParcel() {
        startApp();
        phone.click("tab_jaldalio_layout");
        phone.click(phone.current().getString(R.string.settings_login_register));
        logIn();
        phone.click("tab_jaldalio_layout");
        // The in-transit entry lists the shipped order, and its track button leads to that order's
        // parcel list.
        phone.click("m3_order_in_transit_btn_layout");
        assertEquals(MyOrderLT.class, phone.current().getClass());
        phone.click(phone.current().getString(R.string.order_detail_track));
        assertEquals(PackageTrackDetailListT.class, phone.current().getClass());
        // The express number is EX plus the order's server id; for example, id 42 gives EX42.
        String expressNo = "EX" + shipped().get("id");
        assertTrue(phone.dump().contains("Shipped\nAma Mensah, House 12, Oxford Street, Accra\nExpress No." + expressNo));
        phone.click("express_no_txt");
        assertEquals(PackageTrackDetailT.class, phone.current().getClass());
        return expressNo;
    }

    private Map<String, Object> shipped() {
        for (Map<String, Object> o : server.orders(ACCOUNT)) {
            // The order is picked by its item text, and the first match wins.
            if (String.valueOf(o.get("items")).contains("Laptop travel backpack")) return o;
        }
        // When nothing matches, the test fails here instead of going on with null.
        throw new AssertionError("no shipped order");
    }

    /** A page's parcel link names only the order: the list asks the server for that order's parcels. */
    @Test
    public void aPagesParcelLinkListsTheOrdersParcels() {
        startApp();
        phone.click("tab_jaldalio_layout");
        phone.click(phone.current().getString(R.string.settings_login_register));
        logIn();
        phone.click("tab_jaldalio_layout");
        phone.click("m3_order_return_btn_layout");
        // redirect hands the page link straight to the app, with only storeOrderNo given.
        phone.redirect("jaldalio://packagetrack?storeOrderNo=" + shipped().get("orderNo"));
        assertEquals(PackageTrackDetailListT.class, phone.current().getClass());
        assertTrue(phone.dump().contains("Shipped\nAma Mensah, House 12, Oxford Street, Accra\nExpress No.EX" + shipped().get("id")));
    }

    @Test
    public void theParcelsTraceAndTheLogisticsTips() {
        String expressNo = openParcel();
        String trace = phone.dump();
        assertTrue(trace.contains(phone.current().getString(R.string.package_track_express_no) + " " + expressNo));
        assertTrue(trace.contains("Arrived at the sorting centre in Accra"));
        // Trace entries run newest first: sorting centre, then shipped, then order placed.
        assertTrue(trace.indexOf("Arrived at the sorting centre") < trace.indexOf("Shipped: the parcel has left"));
        assertTrue(trace.indexOf("Shipped: the parcel has left") < trace.indexOf("Order placed"));
        phone.click("logistic_notice_layout");
        assertEquals(LogisticsTipsT.class, phone.current().getClass());
        assertTrue(phone.dump().contains("Parcels arrive 3 to 7 working days after they are shipped."));
    }

    @Test
    public void aLateParcelsClaimIsSentAndStored() {
        String expressNo = openParcel();
        phone.click("late_delivery_layout");
        // The sheet only reads out the lateness, and back returns to the trace.
        assertTrue(phone.dump().contains("Your parcel is 1 day(s) late"));
        phone.back();

        phone.click("Make a claim");
        assertEquals(ClaimForLogisticsT.class, phone.current().getClass());
        // A claim in the shopper's own words needs 30 characters at least.
        phone.click("claim_layout4");
        assertEquals(InputLogisticClaimT.class, phone.current().getClass());
        // "Not here yet" is 12 characters, under the 30 minimum, so sending it brings up the range
        // toast.
        phone.type("claim_et", "Not here yet");
        phone.click("claim_txt");
        assertTrue(phone.toasts().contains("toast: Please enter 30-200 characters"));
        phone.back();

        phone.click(phone.current().getString(R.string.claim_option2));
        // A preset option needs no typing and goes through on confirm.
        phone.click("confirm_btn");
        assertTrue(phone.toasts().contains("toast: Claim sent: we will reply within 48 hours"));
        assertEquals(PackageTrackDetailT.class, phone.current().getClass());
        assertTrue(phone.dump().contains("Claim received: " + phone.current().getString(R.string.claim_option2)));
        // Once a claim is received, the trace no longer offers "Make a claim".
        assertFalse(phone.dump().contains("Make a claim"));
        List<Map<String, Object>> claims = server.claims(ACCOUNT);
        assertEquals(expressNo, claims.get(claims.size() - 1).get("expressNo"));
        // The newest claim carries this parcel's express number and isOK false.
        assertEquals(false, claims.get(claims.size() - 1).get("isOK"));
    }
}
