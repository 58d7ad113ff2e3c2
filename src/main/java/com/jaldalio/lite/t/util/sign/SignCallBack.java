/*
 * Receives sign-in outcomes; type is a SignType code, and success carries the profile fields as
 * strings.
 */
package com.jaldalio.lite.t.util.sign;

public interface SignCallBack {
    void onsignSuccess(int type,String personId, String personNick, String gender, String personPhoto, String personEmail);

    void onsignFail(int type, Exception e);

    void onsignCancel(int type);
}
