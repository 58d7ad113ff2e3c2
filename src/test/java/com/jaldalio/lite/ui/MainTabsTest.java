package com.jaldalio.lite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.android.AppCc;
import com.jaldalio.lite.R;
import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.user.LoginAndRegContainerT;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class MainTabsTest extends AppTest {

    /** Each tab shows its own fragment and hides the other four; the cart asks a visitor to log in first. */
    @Test
    public void tabsShowOneFragmentAndCartNeedsLogin() {
        AppCc.setSp("SP_SELECT_COUNTRY", "4");
        MainActivity main = (MainActivity) phone.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertEquals(List.of("HomeNewFragment"), shown(main));
        // The tabs are clicked by the words they show; the tapped tab's icon turns to its focused one.
        phone.click("Categories");
        assertEquals(List.of("CategoryFragment"), shown(main));
        assertEquals(R.drawable.tabbar_classify_focus, shadowOf(((ImageView) main.findViewById(R.id.tab_shop_img)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.tabbar_home, shadowOf(((ImageView) main.findViewById(R.id.tab_home_img)).getDrawable()).getCreatedFromResId());
        phone.click("Wholesale");
        assertEquals(List.of("WebViewFragment"), shown(main));
        phone.click("Me");
        assertEquals(List.of("MyJaldalioFragment"), shown(main));

        phone.click("Cart");
        assertTrue(String.valueOf(phone.current()), phone.current() instanceof LoginAndRegContainerT);
        // Back leaves the login screen (a home pop-up still open over the main screen takes a back first).
        for (int i = 0; i < 3 && phone.current() != main; i++) {
            phone.back();
        }
        assertTrue(String.valueOf(phone.current()), phone.current() == main);
        assertEquals(List.of("MyJaldalioFragment"), shown(main));
        phone.click("Home");
        assertEquals(List.of("HomeNewFragment"), shown(main));
    }

    /** Opened at a tab other than home (as a link or a push does), that tab's icon is the focused one. */
    @Test
    public void openingAtATabFocusesItsIcon() {
        AppCc.setSp("SP_SELECT_COUNTRY", "4");
        MainActivity main = (MainActivity) phone.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("tabIndex", MainActivity.INDEX_CATEGORY));
        assertEquals(List.of("CategoryFragment"), shown(main));
        assertEquals(R.drawable.tabbar_classify_focus, shadowOf(((ImageView) main.findViewById(R.id.tab_shop_img)).getDrawable()).getCreatedFromResId());
    }

    private static List<String> shown(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.jaldalio.lite.t.sub.BaseFragment && !f.isHidden()) {
                names.add(f.getClass().getSimpleName());
            }
        }
        return names;
    }
}
