package com.jaldalio.lite.t.m0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaldalio.lite.R;
import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.sub.WebViewActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

@Config(qualifiers = "w411dp-h2000dp")
public class SearchResultTest extends AppTest {

    /** Signs the seed user in (the cart tab asks for it), then searches the keyword from the home search bar. */
    private void searchSignedIn(String keyword) {
        startApp();
        phone.click("tab_cart_layout");
        logIn();
        // The app goes on to the cart 200 ms after the login; the next tab is tapped after that.
        phone.waitMs(300);
        phone.click("tab_home_layout");
        phone.click("navi_top_search_layout");
        phone.type("search_input_et", keyword);
        phone.enter("search_input_et");
        assertEquals(SearchResultT.class, phone.current().getClass());
    }

    /** The first of the dresses that the screen shows. */
    private static String first(String text) {
        String first = null;
        for (String name : new String[]{"Floral maxi dress", "Ankara print maxi dress", "Sequin party dress", "Satin slip party dress"}) {
            if (text.contains(name) && (first == null || text.indexOf(name) < text.indexOf(first))) {
                first = name;
            }
        }
        return first;
    }

    /**
     * The server's results for the keyword; a sort reorders them, the drawer's price range narrows them, the
     * grid/list switch keeps them; the heart adds the product to the server wish list and takes it out again.
     */
    @Test
    public void sortsFiltersSwitchesAndCollects() {
        searchSignedIn("dress");
        assertEquals("Floral maxi dress", first(phone.dump()));

        phone.click("sort_layout");
        phone.click("Price: high to low");
        assertEquals("Sequin party dress", first(phone.dump()));

        phone.click("filter_txt");
        phone.waitMs(500);
        phone.type("shop_filter_price_start_et", "280");
        phone.click("fram_ok_but");
        phone.waitMs(500);
        String cheap = phone.dump();
        assertTrue(cheap.contains("Sequin party dress"));
        assertTrue(cheap.contains("Satin slip party dress"));
        assertFalse(cheap.contains("Floral maxi dress"));

        phone.click("switch_style_img");
        assertTrue(phone.dump().contains("GH₵ 358.80"));
        phone.click("switch_style_img");

        phone.click("tv_search_more");
        phone.click("tv_search_wishlist");
        assertTrue(((List<?>) server.userState(ACCOUNT).get("wishlist")).contains(1003L));
        assertTrue(phone.dump().contains(phone.current().getString(R.string.search_added_to_wish_list)));
        phone.click("tv_search_more");
        phone.click("tv_search_wishlist");
        assertFalse(((List<?>) server.userState(ACCOUNT).get("wishlist")).contains(1003L));
    }

    /** An attribute's values closed with the back key open again on the next tap of its row. */
    @Test
    public void attributeValuesReopenAfterBack() {
        searchSignedIn("dress");
        phone.click("filter_txt");
        phone.waitMs(500);
        phone.click("Color");
        assertTrue(phone.dump().contains("Blue"));
        phone.back();
        assertFalse(phone.dump().contains("Blue"));
        phone.click("Color");
        assertTrue(phone.dump().contains("Blue"));
    }

    /** A keyword nothing matches shows the empty state and the "you might like" grid from the server. */
    @Test
    public void noResultShowsEmptyStateAndMightLike() {
        searchSignedIn("zzzz");
        String shown = phone.dump();
        assertTrue(shown.contains(phone.current().getString(R.string.search_no_results)));
        assertTrue(shown.contains(phone.current().getString(R.string.search_you_might_like)));
        assertTrue(shown.contains("GH₵"));
    }

    /** A result's "similar items" opens the web view at the server's similar-items page for that product. */
    @Test
    public void similarOpensTheServersPage() {
        searchSignedIn("floral");
        phone.click("tv_search_more");
        phone.click("tv_search_similar");
        assertEquals(WebViewActivity.class, phone.current().getClass());
        assertEquals(server.host() + "h5/similar?productId=1001", phone.current().getIntent().getStringExtra("url"));
    }
}
