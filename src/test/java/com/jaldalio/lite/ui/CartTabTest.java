package com.jaldalio.lite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.user.LoginAndRegContainerT;

import org.junit.Test;

import java.util.List;

/** The cart tab asks a logged-out user to log in, then shows that user's cart as the server holds it. */
public class CartTabTest extends AppTest {

    @Test
    public void asksToLogInThenShowsTheUsersServerCart() {
        server.addToCart(ACCOUNT, 100101, 2);
        startApp();
        phone.click("tab_cart_layout");
        assertEquals(LoginAndRegContainerT.class, phone.current().getClass());

        // Signed in, the login screen closes and the main screen replays the cart tap.
        logIn();
        phone.waitMs(300);
        assertEquals(MainActivity.class, phone.current().getClass());
        String cart = phone.dump();
        int lines = ((List<?>) server.userState(ACCOUNT).get("cart")).size();
        assertTrue(cart.contains(String.format("%s (%d %s)", phone.current().getString(R.string.cart_title), lines,
                phone.current().getString(R.string.cart_items))));
        assertTrue(cart.contains("Accra Fashion House"));
        assertTrue(cart.contains("Floral maxi dress\nRed / S\nGH₵ 222.00"));
    }
}
