package com.jaldalio.lite.core;

import org.json.JSONObject;

/**
 * Asks the screen to add the given product to, or remove it from, the wishlist.
 */
public interface GoSearchWishListListener {
    void goSearchWishList(JSONObject product, Object... extras);
}
