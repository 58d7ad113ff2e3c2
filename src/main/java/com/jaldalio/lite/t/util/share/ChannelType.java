/*
 * Integer codes naming the three social channels a share can target.
 */
package com.jaldalio.lite.t.util.share;

public interface ChannelType {
    // Facebook
    int SHARE_CHANNEL_FACEBOOK = 1;
    // Instagram
    int SHARE_CHANNEL_INSTAGRAM = 2;
    // Whatsapp
    int SHARE_CHANNEL_WHATSAPP = 3;

}
