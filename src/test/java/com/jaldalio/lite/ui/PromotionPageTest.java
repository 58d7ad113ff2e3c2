package com.jaldalio.lite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.adapter.FloorViewPagerAdapter;
import com.jaldalio.lite.t.m0.HomeActivityFloorT;

import org.junit.Test;

/** The home's promotion circle opens the promotion page: its group tabs, each a paged product list from the server. */
public class PromotionPageTest extends AppTest {

    @Test
    public void circleOpensTheGroupsAndTheirPagedProducts() {
        startApp();
        phone.click("home_activity_img0");
        assertEquals(HomeActivityFloorT.class, phone.current().getClass());
        assertTrue(phone.dump().startsWith("Back\nWeekend deals\nAll deals\nWomen\nPhones\n"));
        assertEquals(3, ((TabLayout) phone.find("toolbar_tab")).getTabCount());

        // "All deals" holds the 24 products: page 1 brings 20 (plus the footer), the scroll to its end the other 4.
        RecyclerView all = list(0);
        assertEquals(21, all.getAdapter().getItemCount());
        all.scrollBy(0, 100_000);
        phone.settle();
        assertEquals(25, all.getAdapter().getItemCount());

        // The "Phones" group lists the 9 products of that category.
        phone.click("Phones");
        phone.waitMs(500);
        assertEquals(2, ((ViewPager) phone.find("main_vp_container")).getCurrentItem());
        assertEquals(10, list(2).getAdapter().getItemCount());
        assertTrue(phone.dump().contains("Wired earphones with mic"));

        // The "Women" group shows its own products only.
        phone.click("Women");
        phone.waitMs(500);
        String women = phone.dump();
        assertTrue(women.contains("Floral maxi dress") && !women.contains("Wired earphones with mic"));
    }

    /** The home's floor card opens its page: the card's categories as tabs, the first one's products. */
    @Test
    public void floorCardOpensItsCategoriesAndProducts() {
        startApp();
        phone.click("floor_img");
        assertEquals(HomeActivityFloorT.class, phone.current().getClass());
        assertTrue(phone.dump().startsWith("Back\nPhone essentials\nChargers\nPhone cases\nEarphones\n-38%\n20W fast USB-C charger\n"));
    }

    private RecyclerView list(int tab) {
        FloorViewPagerAdapter pages = (FloorViewPagerAdapter) ((ViewPager) phone.find("main_vp_container")).getAdapter();
        View page = pages.getFragment(tab).getView();
        return page.findViewById(com.jaldalio.lite.R.id.rv);
    }
}
