package com.jaldalio.lite.t.m0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.AppCc;
import com.jaldalio.lite.R;
import com.jaldalio.lite.host.AppTest;

import org.junit.Test;

import java.util.List;

public class SearchTest extends AppTest {

    /**
     * The home search bar opens the search screen with the hot keywords; an empty keyword is refused; typing
     * suggests, a suggestion searches and is kept in the history, which the bin clears.
     */
    @Test
    public void suggestsSearchesAndKeepsHistory() {
        AppCc.removeSp("SP_SEARCH_HISTORY");
        startApp();
        phone.click("navi_top_search_layout");
        assertEquals(SearchT.class, phone.current().getClass());
        assertTrue(phone.dump().contains("earphones"));

        phone.enter("search_input_et");
        assertEquals(List.of("toast: " + phone.current().getString(R.string.search_select_keywords)), phone.toasts());

        phone.type("search_input_et", "dre");
        phone.click("dress");
        assertEquals(SearchResultT.class, phone.current().getClass());
        assertTrue(phone.dump().contains("Floral maxi dress"));
        assertEquals("[\"dress\"]", AppCc.getSp("SP_SEARCH_HISTORY", ""));

        phone.back();
        phone.type("search_input_et", "");
        assertTrue(phone.dump().contains(phone.current().getString(R.string.search_recent_searches) + "\ndress"));
        phone.click("clear_img");
        phone.click(phone.current().getString(R.string.confirm_txt));
        assertEquals("", AppCc.getSp("SP_SEARCH_HISTORY", ""));
        assertFalse(phone.dump().contains(phone.current().getString(R.string.search_recent_searches)));
    }

    /** A product viewed from the results shows in the search screen's "Recently viewed" strip, which opens it again. */
    @Test
    public void showsTheRecentlyViewedProducts() {
        startApp();
        phone.click("navi_top_search_layout");
        phone.type("search_input_et", "floral");
        phone.enter("search_input_et");
        phone.click("Floral maxi dress");
        assertEquals(ProductDTNew.class, phone.current().getClass());
        phone.back();
        phone.back();
        phone.back();
        phone.click("navi_top_search_layout");
        assertTrue(phone.dump().contains(phone.current().getString(R.string.recently_viewed)));
        phone.click("iv_product");
        assertEquals(ProductDTNew.class, phone.current().getClass());
        assertTrue(phone.dump().contains("Floral maxi dress"));
    }
}
