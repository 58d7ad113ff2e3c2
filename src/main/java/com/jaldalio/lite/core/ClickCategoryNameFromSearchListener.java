/*
 * Callback interface that receives a category name together with a parent category id.
 */
package com.jaldalio.lite.core;

public interface ClickCategoryNameFromSearchListener {
    void clickCategoryNameFromSearch(String categoryName, int parentCategoryId);
}
