package com.jaldalio.lite.noscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.android.AppCc;
import com.android.util.DeviceInfo;
import com.jaldalio.lite.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;

/**
 * The tab icons that the server's base data names for the shopper's market (Nigeria's) are downloaded and shown;
 * the module-host file it names is kept.
 */
public class MenuIconsTest extends AppTest {

    @Test
    public void theServersTabIconsAreShownAndItsPortalHostsKept() throws Exception {
        startApp();
        File homeOn = new File(AppCc.getSp("SP_MEUNU_ICON_NAME_1h", ""));
        assertEquals("tab-home-on.png", homeOn.getName());
        assertTrue(homeOn.length() > 0);

        phone.click("tab_shop_layout");
        phone.waitMs(500);
        ImageView shop = (ImageView) phone.find("tab_shop_img"), home = (ImageView) phone.find("tab_home_img");
        // A server icon takes a fifth of the bar's width (the bundled ones keep their own size).
        int fifth = DeviceInfo.getScreenWidth(phone.current()) / 5;
        assertEquals(fifth, shop.getLayoutParams().width);
        assertEquals(fifth, home.getLayoutParams().width);
        assertNotNull(shop.getDrawable());

        JSONObject portal = new JSONObject(AppCc.getSp("SP_PORTAL_URL_JSON", ""));
        assertEquals(server.host(), portal.getJSONObject("moduleHost").getString("user") + "/");
    }
}
