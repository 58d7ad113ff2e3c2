package com.jaldalio.lite.core;

import org.json.JSONObject;

/**
 * Callback for a tap on a product of the hot products strip.
 */
public interface ShopHotClickListener {
    void onShopHotClick(JSONObject data, Object... extras);
}
