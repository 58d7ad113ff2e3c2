package com.jaldalio.lite.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.m0.HomeActivityFloorT;
import com.jaldalio.lite.t.m0.ProductDTNew;
import com.jaldalio.lite.t.m0.SearchT;
import com.jaldalio.lite.t.sub.ChooseCountryT;
import com.jaldalio.lite.t.sub.IntroOldT;
import com.jaldalio.lite.t.user.LoginAndRegContainerT;
import com.jaldalio.lite.ui.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A first launch on a phone of 360 x 740 dp, followed by touch from the first screen: the intro, the country picker,
 * the pop-ups over the home, its search and products, the tabs, the login and the Me tab. Each control on the way is
 * tapped as a finger does; the tap fails on one that is 0 px, lies off the screen or is covered by another view.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ScreenWalkTest extends AppTest {

    @Test
    public void everyControlOnTheWayInTakesATouch() {
        phone.launch(SplashTest.launcher(null));
        phone.waitMs(2100);
        assertTrue(phone.current() instanceof IntroOldT);
        phone.tap("tv_skip");
        assertTrue(phone.current() instanceof ChooseCountryT);
        phone.tap("search_country_et");
        phone.tap("Ghana");
        phone.waitMs(1000);
        assertEquals(MainActivity.class, phone.current().getClass());

        // The follow pop-up, then the guide that the first home shows over everything until the user swipes up on it.
        phone.tap("Skip");
        phone.swipeUp("guide_view_layout");
        phone.tap("navi_top_search_layout");
        assertTrue(phone.current() instanceof SearchT);
        phone.back();
        phone.tap("home_activity_img0");
        assertTrue(phone.current() instanceof HomeActivityFloorT);
        phone.back();

        phone.tap("tab_shop_layout");
        phone.tap("Men");
        phone.tap("tab_share_layout");
        phone.tap("tab_cart_layout");
        assertTrue(phone.current() instanceof LoginAndRegContainerT);
        phone.back();
        phone.tap("tab_jaldalio_layout");
        phone.tap("m3_header_login_reg");
        phone.tap("Log in");
        // The pager slides to the login page.
        phone.waitMs(1000);
        phone.tap("et_account");
        phone.type("et_account", ACCOUNT);
        phone.tap("et_password");
        phone.type("et_password", "secret123");
        phone.tap("login_submit_btn");
        assertEquals(MainActivity.class, phone.current().getClass());
        // The cart's low-price strip, a product of its list and the size picker of the product page.
        phone.tap("tab_cart_layout");
        phone.waitMs(500);
        phone.tap("low_price_product_header_layout");
        phone.waitMs(500);
        phone.tap("Wired earphones with mic");
        phone.waitMs(1000);
        assertTrue(phone.current() instanceof ProductDTNew);
        phone.tap("add_to_cart_btn");
        phone.tap("product_confirm_buy_btn");
        phone.back();
        phone.back();
        phone.tap("tab_jaldalio_layout");
        phone.tap("My orders");
    }
}
