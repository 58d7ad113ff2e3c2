/*
 * Opens MainActivity directly with country 4 already saved, skipping the splash. It checks that
 * the category tab lists the server's tree, and that tapping a sub-category opens a SearchResultT
 * holding only that sub-category's products.
 */
package com.jaldalio.lite.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.AppCc;
import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.m0.SearchResultT;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CategoryTabTest extends AppTest {

    /** The category tab lists the server's tree; a sub-category opens its search results. */
    @Test
    public void subCategoryOpensItsProducts() {
        // Must be saved before launch, so the main screen starts with a country already chosen.
        AppCc.setSp("SP_SELECT_COUNTRY", "4");
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        phone.click("tab_shop_layout");
        String tree = phone.dump();
        // Each assertion passes the dump as its message, so a failure prints what the screen
        // showed.
        assertTrue(tree, tree.contains("Women") && tree.contains("Men") && tree.contains("Phones & Electronics"));
        assertTrue(tree, tree.contains("Dresses") && tree.contains("Maxi dresses"));

        phone.click("Men");
        phone.click("Sneakers");
        assertTrue(String.valueOf(phone.current()), phone.current() instanceof SearchResultT);
        String results = phone.dump();
        assertTrue(results, results.contains("Running sneakers") && results.contains("Canvas low-top sneakers"));
        // Sandals and a dress from other categories must be absent, showing the results are
        // filtered by the tapped sub-category.
        assertTrue(results, !results.contains("Leather slide sandals") && !results.contains("Floral maxi dress"));
    }
}
