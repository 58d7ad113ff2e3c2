package com.jaldalio.lite.t.m0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.android.AppCc;
import com.jaldalio.lite.R;
import com.jaldalio.lite.host.AppTest;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** A store from the home's star shops, following it from the store and the product screens, the followed list. */
public class StoreTest extends AppTest {

    /** Logs the seed user in from the Me tab and returns to the home tab. */
    private void loggedInHome() {
        startApp();
        phone.click("tab_jaldalio_layout");
        phone.click(phone.current().getString(R.string.settings_login_register));
        logIn();
        phone.click("tab_home_layout");
    }

    /** A shopper of her own (the coupon she takes is hers alone), on the home tab. */
    private void newShopperHome() {
        server.addUser("afia@example.com", "afia1234", "");
        startApp();
        phone.click("tab_jaldalio_layout");
        phone.click(phone.current().getString(R.string.settings_login_register));
        logIn("afia@example.com", "afia1234");
        phone.click("tab_home_layout");
    }

    /** Header, coupons and products of the store from the server; each sort and each category tab. */
    @Test
    public void storeFromStarShopSortsAndCategories() {
        newShopperHome();
        phone.click("Volta Gadgets");
        StoreDT store = (StoreDT) phone.current();
        String shown = phone.dump();
        assertTrue(shown.contains("Volta Gadgets\n24"));
        assertTrue(shown.contains("Coupons(1)"));
        assertTrue(shown.contains("Home\nAll products\nWomen\nPhones & Electronics"));
        // A store coupon from the header's coupon row.
        phone.click("ll_coupons");
        phone.click("coupons_get");
        assertTrue(phone.dump().contains("toast: " + store.getString(R.string.success_coupon_txt)));
        assertTrue(server.userState("afia@example.com").get("coupons").toString().contains("couponId=9301"));
        phone.back();

        phone.click("All products");
        assertEquals(10, store.allDatas.get("All products").length());
        phone.click("Sales");
        List<Long> sold = values(store.allDatas.get("All products"), "soldCountShow");
        assertTrue(sold.get(0) >= sold.get(1) && sold.get(8) >= sold.get(9));
        phone.click("Price");
        List<Long> up = values(store.allDatas.get("All products"), "usdPrice");
        phone.click("Price");
        List<Long> down = values(store.allDatas.get("All products"), "usdPrice");
        assertTrue(up.get(0) <= up.get(9) && down.get(0) >= down.get(9));
        assertEquals(up.get(0), down.get(9));

        phone.click("Women");
        JSONArray women = store.allDatas.get("Women");
        assertEquals(1, women.length());
        assertEquals("Laptop travel backpack", women.optJSONObject(0).optString("productName"));

    }

    /** A coupon taken on the store home leaves the store screen's own data: its category list still opens. */
    @Test
    public void aCouponTakenOnTheStoreHomeKeepsTheStoresCategories() {
        server.addUser("yaa@example.com", "yaa12345", "");
        startApp();
        phone.click("tab_jaldalio_layout");
        phone.click(phone.current().getString(R.string.settings_login_register));
        logIn("yaa@example.com", "yaa12345");
        phone.click("tab_home_layout");
        phone.click("Volta Gadgets");
        phone.click("ll_coupons");
        phone.click("coupons_get");
        phone.back();
        phone.click("bt_store_category");
        assertTrue(phone.dump().contains("Categories\nAll products\nWomen\nPhones & Electronics"));
    }

    /** A category from the store's category list, sorted; a search in the store gives only that store's matches. */
    @Test
    public void storeCategoryAndSearchInStore() {
        loggedInHome();
        phone.click("Volta Gadgets");
        phone.click("bt_store_category");
        phone.click("Phones & Electronics");
        phone.waitMs(500);
        StoreCategoryActivity category = (StoreCategoryActivity) phone.current();
        assertEquals(9, category.loadDatas.length());
        phone.click("Price");
        phone.waitMs(500);
        assertEquals("3004", category.loadDatas.optJSONObject(0).optString("id"));

        phone.click("navi_title_txt");
        phone.type("search_input_et", "charger");
        phone.click("search_txt");
        phone.waitMs(500);
        assertTrue(phone.current() instanceof StoreSearchResultT);
        JSONArray found = ReflectionHelpers.getField(phone.current(), "datas");
        assertEquals(3, found.length());
        for (int i = 0; i < found.length(); i++) assertEquals(3, found.optJSONObject(i).optLong("storeId"));
    }

    /** Lagos Menswear's category list holds its products' category; picking it lists them. */
    @Test
    public void lagosMenswearCategoryList() {
        startApp();
        phone.click("Lagos Menswear");
        phone.click("bt_store_category");
        assertTrue(phone.dump().contains("Categories\nAll products\nMen\n"));
        phone.click("Men");
        phone.waitMs(500);
        assertEquals(7, ((StoreCategoryActivity) phone.current()).loadDatas.length());
    }

    /** A store whose info brought no sort types: its category screen still lists the category, in the default order. */
    @Test
    public void storeCategoryWithoutSortTypes() {
        startApp();
        phone.click("Volta Gadgets");
        AppCc.setSp("SP_STORE_SORT_TYPE", "");
        phone.click("bt_store_category");
        phone.click("Phones & Electronics");
        phone.waitMs(500);
        assertEquals(9, ((StoreCategoryActivity) phone.current()).loadDatas.length());
    }

    /** With no sort types saved, a category tab of the store screen still lists its products. */
    @Test
    public void storeTabWithoutSortTypes() {
        startApp();
        phone.click("Volta Gadgets");
        StoreDT store = (StoreDT) phone.current();
        AppCc.setSp("SP_STORE_SORT_TYPE", "");
        phone.click("Phones & Electronics");
        phone.waitMs(500);
        assertEquals(9, store.allDatas.get("Phones & Electronics").length());
    }

    /** Follow on the store screen, the followed list shows it, unfollow there and from the product screen. */
    @Test
    public void followFromStoreListedThenUnfollowedFromListAndProduct() {
        loggedInHome();
        phone.click("Accra Fashion House");
        TextView follow = (TextView) phone.find("store_follow_btn");
        assertEquals(phone.current().getString(R.string.store_follow), follow.getText().toString());
        phone.click("store_follow_btn");
        assertEquals(phone.current().getString(R.string.store_following), follow.getText().toString());
        assertTrue(followed().contains(1L));

        phone.launch(new Intent(RuntimeEnvironment.getApplication(), StoreListT.class));
        phone.waitMs(500);
        String list = phone.dump();
        for (Long id : followed()) {
            assertTrue(list.contains(new String[]{"", "Accra Fashion House", "Lagos Menswear", "Volta Gadgets"}[id.intValue()]));
        }
        phone.click("store_more_img");
        phone.click(phone.current().getString(R.string.i12_unfollow));
        assertFalse(phone.dump().contains("Volta Gadgets"));
        assertFalse(followed().contains(3L));
        phone.back();

        // The product screen of a store product shows the store followed; its follow button unfollows.
        phone.click("shop_left_img");
        phone.waitMs(1000);
        assertTrue(phone.current() instanceof ProductDTNew);
        phone.click("store_follow_btn");
        assertFalse(followed().contains(1L));
        phone.click("view_store_txt");
        assertEquals(phone.current().getString(R.string.store_follow), ((TextView) phone.find("store_follow_btn")).getText().toString());
    }

    private List<Long> followed() {
        List<Long> out = new ArrayList<>();
        for (Object id : (List<?>) server.userState(ACCOUNT).get("followedStores")) out.add(((Number) id).longValue());
        return out;
    }

    /** The leading number of each item's field, in list order (a price in cents, a sold count). */
    private static List<Long> values(JSONArray items, String key) {
        List<Long> out = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            String v = items.optJSONObject(i).optString(key).replaceAll("[^0-9.].*", "");
            out.add(Math.round(Double.parseDouble(v) * 100));
        }
        return out;
    }
}
