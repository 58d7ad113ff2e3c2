/*
 * Integer codes, stepping by one hundred from 100 to 900, that mark which screen or page a share
 * starts from.
 */
package com.jaldalio.lite.t.util.share;

public interface ShareFromType {

    // 商品详情
    int SHARE_PRODUCT_FLAG = 100;
    // 店铺详情
    int SHARE_STORE_FLAG = 200;
    // 愿望单菜单
    int SHARE_WISH_MENU_FLAG = 300;
    int SHARE_MORE_FLAG = 400;
    int SHARE_MORE_OTHER_FLAG = 500;
    // webview
    int SHARE_WEBVIEW_FLAG = 600;
    // 本地html 页面
    int SHARE_NATIVE_PAGE_FLAG = 700;
    // M4
    int SHARE_M4_FLAG = 800;
    // M0
    int SHARE_M0_FLAG = 900;

}
