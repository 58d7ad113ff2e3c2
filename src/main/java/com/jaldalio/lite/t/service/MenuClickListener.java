/*
 * Callbacks a menu fires when the user taps search, cart or share.
 */
package com.jaldalio.lite.t.service;

public interface MenuClickListener {

    /**
     * 跳转搜索
     */
    void onSearchClick();

    /**
     * 跳转购物车
     */
    void onCartClick();

    /**
     * 👆动微分享
     */
    void onShareClick();
}
