package com.jaldalio.lite.core;

import org.json.JSONObject;

/**
 * Asks the screen to search products similar to the given one.
 */
public interface GoSearchSimilarListener {
    void goSearchSimilar(JSONObject product, Object... extras);
}
