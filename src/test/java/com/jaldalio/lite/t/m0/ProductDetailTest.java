package com.jaldalio.lite.t.m0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.jaldalio.lite.R;
import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.m3.CouponLT;
import com.jaldalio.lite.t.sub.PhotoZoomPagerT;
import com.jaldalio.lite.t.user.VerifyMobileT;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

@Config(qualifiers = "w411dp-h2000dp")
public class ProductDetailTest extends AppTest {

    /** Signs the account in (the cart tab asks for it), searches the keyword and opens the product of that name. */
    private void openProduct(String account, String keyword, String name) {
        startApp();
        phone.click("tab_cart_layout");
        logIn(account, "secret123");
        // The app goes on to the cart 200 ms after the login; the next tab is tapped after that.
        phone.waitMs(300);
        phone.click("tab_home_layout");
        phone.click("navi_top_search_layout");
        phone.type("search_input_et", keyword);
        phone.enter("search_input_et");
        phone.click(name);
        assertEquals(ProductDTNew.class, phone.current().getClass());
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> held(String account, String what) {
        return (List<Map<String, Object>>) server.userState(account).get(what);
    }

    /** The product screen shows the server's product, store and ratings; its image opens the zoom pager. */
    @Test
    public void showsTheServersProductAndZoomsItsImages() {
        openProduct(ACCOUNT, "floral", "Floral maxi dress");
        String shown = phone.dump();
        for (String part : new String[]{"Floral maxi dress", "340 sold", "Accra Fashion House", "4.7",
                "Floral maxi dress. Quality checked by the seller and shipped from a local warehouse."}) {
            assertTrue(part, shown.contains(part));
        }
        // The price near the title, with the old price struck through, as the search results show them.
        assertEquals("GH₵ 222.00", ((TextView) phone.find("product_price_txt")).getText().toString());
        assertEquals("GH₵ 300.00", ((TextView) phone.find("product_prime_raw_price_txt")).getText().toString());
        phone.click("iv_small_img");
        assertEquals(PhotoZoomPagerT.class, phone.current().getClass());
        assertEquals(3, phone.current().getIntent().getStringExtra("data").split(",").length);
    }

    /** Without a SKU the confirm names the attributes to choose; with one, that SKU and quantity go to the server cart. */
    @Test
    public void addsTheChosenSkuAndQuantityToTheServerCart() {
        openProduct(ACCOUNT, "floral", "Floral maxi dress");
        phone.click("add_to_cart_btn");
        phone.click("product_confirm_buy_btn");
        assertEquals(List.of("toast: " + phone.current().getString(R.string.product_detail_please_select) + " Color & Size"), phone.toasts());

        phone.click("Blue");
        phone.click("M");
        phone.click("tv_add");
        phone.click("product_confirm_buy_btn");
        Map<String, Object> line = held(ACCOUNT, "cart").get(held(ACCOUNT, "cart").size() - 1);
        assertEquals(100105L, ((Number) line.get("skuId")).longValue());
        assertEquals(2L, ((Number) line.get("quantity")).longValue());
        // The cart badge counts the lines of the server cart.
        assertEquals(String.valueOf(held(ACCOUNT, "cart").size()), ((TextView) phone.find("shopping_cart_amount_txt")).getText().toString());
    }

    /** Buy now takes the chosen SKU and quantity to the checkout screen once the server's preCheckOut agrees. */
    @Test
    public void buyNowOpensCheckoutWithTheSku() {
        openProduct(ACCOUNT, "floral", "Floral maxi dress");
        phone.click("product_buy_now_btn");
        phone.click("Red");
        phone.click("L");
        phone.click("product_confirm_buy_btn");
        assertEquals(CartCheckOutT.class, phone.current().getClass());
        assertTrue(phone.current().getIntent().getStringExtra("skuSelected").contains("100103"));
    }

    /** The heart puts the product in the server's wish list and takes it out again. */
    @Test
    public void heartCollectsAndUncollects() {
        openProduct(ACCOUNT, "floral", "Floral maxi dress");
        phone.click("wishlist_bottom_layout");
        assertTrue(server.userState(ACCOUNT).get("wishlist").toString().contains("1001"));
        phone.click("wishlist_bottom_layout");
        assertFalse(server.userState(ACCOUNT).get("wishlist").toString().contains("1001"));
    }

    /** Taking a store coupon in the coupon dialog stores it for the user and the list shows it taken. */
    @Test
    public void takesAStoreCoupon() {
        openProduct(ACCOUNT, "floral", "Floral maxi dress");
        phone.click("coupon_layout_all");
        phone.click("coupons_get");
        assertTrue(held(ACCOUNT, "coupons").toString().contains("couponId=9101"));
        assertTrue(phone.dump().contains(phone.current().getString(R.string.product_detail_add)));
    }

    /**
     * Sharing on WhatsApp and coming back reports the share; the success dialog offers the server's share
     * coupon, which its button takes (doleShareCoupon) before the coupon list opens.
     */
    @Test
    public void shareOffersTheShareCoupon() {
        openProduct(ACCOUNT, "floral", "Floral maxi dress");
        phone.click("iv_product_navi_share");
        phone.click("ll_share_whatsapp");
        phone.away();
        assertTrue(phone.dump().contains("Thanks for sharing!\nYour coupon: GH₵ 60.00 - Orders over GH₵ 480.00"));
        phone.click("btn_share_success_name");
        assertTrue(held(ACCOUNT, "coupons").toString().contains("couponId=9002"));
        assertEquals(CouponLT.class, phone.current().getClass());
    }

    /** Facebook's share screen opens; its success comes back through the SDK's callback to the share coupon. */
    @Test
    public void facebookShareComesBackToTheShareCoupon() {
        openProduct(ACCOUNT, "floral", "Floral maxi dress");
        phone.click("iv_product_navi_share");
        phone.click("ll_share_facebook");
        assertEquals(FacebookActivity.class, phone.current().getClass());
        phone.redirect("fbconnect://success?post_id=1_2");
        assertEquals(ProductDTNew.class, phone.current().getClass());
        assertTrue(phone.dump().contains("Thanks for sharing!"));
    }

    /** "see more" opens the might-like list from the server's assumeLike. */
    @Test
    public void mightLikeListsTheServersRecommendations() {
        openProduct(ACCOUNT, "floral", "Floral maxi dress");
        phone.click("see_more_txt");
        assertEquals(ProductDTMightLikeNew.class, phone.current().getClass());
        assertTrue(phone.dump().contains("GH₵"));
    }

    /**
     * An account whose mobile is not verified is sent to verify it by buy now; a wrong code shows the server's
     * message, the code sent verifies it, and buy now then goes on to the checkout.
     */
    @Test
    public void verifiesTheMobileBeforeBuying() {
        openProduct("esi@example.com", "floral", "Floral maxi dress");
        phone.click("product_buy_now_btn");
        phone.click("Red");
        phone.click("L");
        phone.click("product_confirm_buy_btn");
        assertEquals(VerifyMobileT.class, phone.current().getClass());
        phone.click("get_code_txt");
        phone.type("verify_code_et", "000000".equals(server.lastCode("245550123")) ? "111111" : "000000");
        phone.click("verify_submit_btn");
        assertEquals(List.of("toast: Wrong verification code"), phone.toasts());
        phone.type("verify_code_et", server.lastCode("245550123"));
        phone.click("verify_submit_btn");
        assertEquals(Boolean.TRUE, server.userState("esi@example.com").get("mobileVerified"));
        // Back on the product, buy now goes on with the SKU and quantity chosen.
        assertEquals(CartCheckOutT.class, phone.current().getClass());
    }
}
