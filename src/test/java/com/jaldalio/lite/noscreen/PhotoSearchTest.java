package com.jaldalio.lite.noscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.http.HttpResult;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.host.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** C4: a search by a product's photo, run as a task's doTask runs it, within the shopper's daily allowance. */
public class PhotoSearchTest extends AppTest {

    @Test
    public void aProductPhotoFindsItAndItsCategoryAndCountsAgainstTheAllowance() throws Exception {
        long left = remainder();

        HttpResult found = call(() -> HttpService.photoSearchProduct(server.host() + "img/p1001-2.png", ""));
        JSONArray products = new JSONArray((String) found.payload);
        assertEquals("Floral maxi dress", products.getJSONObject(0).getString("productName"));
        for (int i = 0; i < products.length(); i++) {
            assertEquals(111, products.getJSONObject(i).getLong("categoryId"));
        }
        assertEquals(left - 1, remainder());

        // Outside the chosen category nothing matches; without a photo the server asks for one.
        assertEquals("[]", call(() -> HttpService.photoSearchProduct(server.host() + "img/p1001-2.png", "12")).payload);
        HttpResult none = call(() -> HttpService.photoSearchProduct("", ""));
        assertFalse(none.success);
        assertEquals("Please choose a photo", none.returnMsg);
    }

    private static long remainder() throws Exception {
        return new JSONObject((String) call(HttpService::getPhotoSearchRemainder).payload).getLong("remainder");
    }

    private static HttpResult call(Callable<HttpResult> request) throws Exception {
        return Executors.newSingleThreadExecutor().submit(request).get();
    }
}
