package com.jaldalio.lite.t.m0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;

import com.jaldalio.lite.R;
import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.sub.WebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * The return page for a delivered order line (opened with the product order id it reads, as no code opens it):
 * the quantity and reason give the refund, a photo from the album and the description make the return.
 */
public class ReturnAndRefundTest extends AppTest {

    private void openReturn(long productOrderId) {
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), ReturnAndRefundT.class).putExtra("orderId", productOrderId));
    }

    /** The first line of the seed user's delivered order of two floral dresses. */
    private long floralLine() {
        for (Map<String, Object> o : server.orders(ACCOUNT)) {
            if (String.valueOf(o.get("items")).contains("Floral maxi dress") && ((Number) o.get("status")).longValue() == 40) {
                return ((Number) o.get("id")).longValue() * 100 + 1;
            }
        }
        throw new AssertionError("no delivered order");
    }

    /** A picture in the phone's gallery. */
    private static File picture() throws IOException {
        File file = new File("target/gallery/return.png");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffd25f3f);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void aReturnWithAPhotoIsCreatedAndStored() throws IOException {
        startApp();
        phone.click("tab_jaldalio_layout");
        phone.click(phone.current().getString(R.string.settings_login_register));
        logIn();
        long line = floralLine();
        openReturn(line);
        assertTrue(phone.dump().contains("Floral maxi dress\nRed / S\nX2"));

        // More than the order line holds is cut to its quantity.
        phone.click("return_number_txt");
        phone.type("quantity_et", "5");
        phone.click("confirm_btn");
        phone.waitMs(1000);
        assertEquals("2", ((android.widget.TextView) phone.find("return_number_txt")).getText().toString());
        phone.click("select_reason_txt");
        phone.click("I changed my mind");
        // Two dresses at GH₵ 222 less the return shipping (GH₵ 24) for a change of mind.
        assertTrue(phone.dump().contains("I changed my mind"));
        assertEquals("GH₵ 420.00", ((android.widget.TextView) phone.find("refund_price_txt")).getText().toString());

        phone.click("share_add_img0");
        phone.click("item_popupwindows_Photo");
        phone.pick(picture());
        phone.type("desc_problem_et", "The dress is too small for me");
        phone.click("submit_btn");
        assertEquals(WebViewActivity.class, phone.current().getClass());
        List<Map<String, Object>> returns = server.returns(ACCOUNT);
        Map<String, Object> stored = returns.get(returns.size() - 1);
        assertEquals(line, ((Number) stored.get("productOrderId")).longValue());
        assertEquals(2L, ((Number) stored.get("quantity")).longValue());
        assertEquals("The dress is too small for me", stored.get("info"));
        assertEquals(1, ((List<?>) stored.get("images")).size());
        assertTrue(String.valueOf(((List<?>) stored.get("images")).get(0)).contains("/upload/"));

        // The line now has a return under way: the page hands over to the return's own page.
        openReturn(line);
        assertEquals(WebViewActivity.class, phone.current().getClass());
    }
}
