package com.jaldalio.lite.core;

import org.json.JSONObject;

/**
 * Callback for a tap on a product cell. The extras carry what the cell knows about the tap, for
 * example the row and column position.
 */
public interface ShopItemClickListener {
    void onShopItemClick(JSONObject data, Object... extras);
}
