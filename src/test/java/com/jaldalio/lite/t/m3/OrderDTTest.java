package com.jaldalio.lite.t.m3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.jaldalio.lite.R;
import com.jaldalio.lite.host.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * OrderDT, the older order screen (no code opens it, so it is opened with the order JSON it reads), and the older
 * tracking screens it opens: the shipped order's delivery steps (getOrderLogistic) and payment steps (trackingPayment).
 */
public class OrderDTTest extends AppTest {

    @Test
    public void theOrdersDeliveryAndPaymentSteps() {
        startApp();
        phone.click("tab_jaldalio_layout");
        phone.click(phone.current().getString(R.string.settings_login_register));
        logIn();
        Map<String, Object> shipped = null;
        for (Map<String, Object> o : server.orders(ACCOUNT)) {
            if (String.valueOf(o.get("items")).contains("Laptop travel backpack")) shipped = o;
        }
        String data = "{\"id\":" + shipped.get("id") + ",\"orderNO\":\"" + shipped.get("orderNo") + "\",\"statusShowEn\":\"Shipped\","
                + "\"payType\":" + shipped.get("payType") + ",\"canTracking\":true,\"hasPaymentTrace\":true,\"shippingAddressCountryId\":4,\"shippingAddressCityId\":41,\"quantity\":1}";
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), OrderDT.class).putExtra("data", data));
        assertTrue(phone.dump().contains("Order No:" + shipped.get("orderNo")));
        assertTrue(phone.dump().contains("Payment Method: Mobile Money"));

        phone.click("order_status_txt");
        assertEquals(DeliveryTrackingT.class, phone.current().getClass());
        // The list starts its first load a moment after it opens.
        phone.waitMs(500);
        String delivery = phone.dump();
        assertTrue(delivery.contains("EX" + shipped.get("id")));
        assertTrue(delivery.contains("Shipped: the parcel has left the seller's warehouse"));
        phone.back();

        phone.click("order_pay_type_txt");
        assertEquals(PaymentTrackingT.class, phone.current().getClass());
        phone.waitMs(500);
        assertTrue(phone.dump().contains("Payment received"));
    }

    @Test
    public void anOrderDetailItemShowsItsAddToCartButton() {
        startApp();
        phone.click("tab_jaldalio_layout");
        phone.click(phone.current().getString(R.string.settings_login_register));
        logIn();
        phone.click("tab_jaldalio_layout");
        phone.click("m3_order_pendding_btn_layout");
        // A pending order's items can only be added to the cart (canAdd): their button row shows that one button.
        phone.click("Ankara print maxi dress");
        assertEquals(CartOrderDetail.class, phone.current().getClass());
        TextView first = (TextView) phone.find("order_operate6_btn");
        assertTrue(first != null);
        assertEquals(phone.current().getString(R.string.product_detail_add_to_cart), first.getText().toString());
    }
}
