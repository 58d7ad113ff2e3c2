package com.jaldalio.lite.core;

import org.json.JSONObject;

/**
 * Callback for a tap on a recommended search keyword, with the keyword object and its index.
 */
public interface HotKeyClickListener {
    void onHotKeyClick(JSONObject keyword, int position);
}
