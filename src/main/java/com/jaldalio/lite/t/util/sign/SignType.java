/*
 * Integer codes telling SignCallBack receivers which provider, Google or Facebook, reported.
 */
package com.jaldalio.lite.t.util.sign;

public interface SignType {
    // Google登录
    int SIGN_GOOGLE = 1000;
    // Facebook登录
    int SIGN_FACEBOOK = 1001;

}
