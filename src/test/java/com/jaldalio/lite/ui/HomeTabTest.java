package com.jaldalio.lite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.android.AppCc;
import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.SplashT;
import com.jaldalio.lite.t.m0.ProductDTNew;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeTabTest extends AppTest {

    /** A returning user's home shows the server's banners, sections and grid, pages on scroll, opens a product. */
    @Test
    public void homeShowsServerDataPagesAndOpensProduct() {
        AppCc.setSp("SP_SELECT_COUNTRY", "4");
        AppCc.setSp("SP_JALDALIO_INTRO_SHOWED", true);
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), SplashT.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        phone.waitMs(8000);
        assertTrue(phone.current() instanceof MainActivity);
        String home = phone.dump();
        for (String shown : new String[]{"Flash sale", "Up to 60% off", "Star shops", "Accra Fashion House", "For You", "New In", "Deals"}) {
            assertTrue(shown, home.contains(shown));
        }
        assertEquals(3, ((Banner) phone.find("banner_home")).getRealCount());

        RecyclerView grid = (RecyclerView) phone.find("rv");
        int firstPage = grid.getAdapter().getItemCount();
        grid.scrollBy(0, 100_000);
        phone.settle();
        // 24 products: page 1 held 20 (plus the loading footer), the scroll fetched the other 4.
        assertEquals(21, firstPage);
        assertEquals(25, grid.getAdapter().getItemCount());

        // The last row is the loading footer; the one before it is the last product of page 2.
        int lastProduct = grid.getAdapter().getItemCount() - 2;
        grid.scrollToPosition(lastProduct);
        phone.settle();
        RecyclerView.ViewHolder last = grid.findViewHolderForAdapterPosition(lastProduct);
        last.itemView.performClick();
        phone.settle();
        assertTrue(String.valueOf(phone.current()), phone.current() instanceof ProductDTNew);
        // The grid is ordered by sales, so the last product of page 2 is the least sold one.
        assertEquals("1004", phone.current().getIntent().getStringExtra("selectedProductId"));
        assertTrue(phone.dump().contains("Satin slip party dress"));
    }
}
