package com.jaldalio.lite.core;

import org.json.JSONObject;

/**
 * Told when a list item's data changed in place (for example its wishlist state), with the item
 * and its adapter position.
 */
public interface DataStatusChangedListener {
    void dataChanged(JSONObject data, int position);
}
